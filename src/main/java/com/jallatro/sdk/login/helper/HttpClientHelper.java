/*
 * Sends form-encoded POST requests asynchronously and reports each outcome to an IHttpClientPost
 * callback. Static host state, switched by setHostExternal or setHostPath, decides the default
 * endpoint and the upload URL, and both setters rebuild the upload URL. Each post method fills
 * cached channel and version values from the Context on first use and adds them to the caller's
 * params. The default-endpoint post sends successful responses through dealSuccess, which reads a
 * JSON status field; the URL variant passes the raw body through.
 */
package com.jallatro.sdk.login.helper;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络访问处理类
 * 
 */
public class HttpClientHelper {

	private static String HOST_EXTERNAL = "http://gameserver.example";// 外网
	private static String HOST_INTERNAL = "http://192.168.1.115:8082";// 内网
	private static String PATH = "/GameServer/client/index.jsp";
	private static String HOST = HOST_EXTERNAL;

	/**
	 * Built once from HOST when the class loads; only the two host setters rebuild it, so HOST and
	 * UPLOADURL stay in step only through them.
	 */
	public static String UPLOADURL = HOST + "/GameServer/androidUpload";

	/**
	 * Static caches shared by both post methods: null or 0 means not yet loaded, and once set they
	 * keep their value for all later calls, whatever Context is passed.
	 */
	private static String appId = null;//渠道ID
	private static String gameId = null;//游戏ID
	private static int gameVersion = 0;//游戏版本号
	private static int APP_VERSION = 106;//SDK版本号

	/**
	 * 设置SDK的版本号
	 */
	public static void setAppVersion(int ver) {
		APP_VERSION = ver;
	}

	/**
	 * 设置网络访问资源路径, true:为外网；false:内网,默认为外网地址
	 */
	public static void setHostExternal(boolean boo) {
		if (boo){
			HOST = HOST_EXTERNAL;
		}
		else{
			HOST = HOST_INTERNAL;
		}
		// Must run after HOST changes, because UPLOADURL still holds the string built from the
		// previous host.
		UPLOADURL = HOST + "/GameServer/androidUpload";
	}

	/**
	 * 设置网络访问资源路径，如有变动可使用本方法重新设置域名路径
	 * 
	 * @param path
	 *            新的域名路径
	 */
	public static void setHostPath(String path) {
		// The value becomes the full prefix for PATH and for the upload suffix, so a host ending
		// in "/" yields a double slash before "GameServer".
		HOST = path;
		UPLOADURL = HOST + "/GameServer/androidUpload";
	}

	/**
	 * 向默认服务器地址提交请求，返回结果按 status 字段判断成功与否
	 */
	public static void post(final Context context, RequestParams params,
			final IHttpClientPost callback) {
		String server = HOST + PATH;
		AsyncHttpClient client = new AsyncHttpClient();

		// Loaded lazily on the first post; a game version code of 0 is re-read on every call
		// because 0 also marks "not loaded".
		if (appId == null) {
			appId = FileHelper.getAppId(context);
		}
		if (gameId == null) {
			gameId = FileHelper.getGameId(context);
		}
		if (gameVersion == 0) {
			gameVersion = PhoneUtil.getVersionCode(context);
		}
		params.put("channelid", appId);
		params.put("version", APP_VERSION);
		params.put("game_version", gameVersion);
		params.put("gameid", gameId);
		params.setContentEncoding("UTF-8");
		client.post(server, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decoded with the platform default charset, not the UTF-8 set on the request.
				String result = new String(responseBody);
				dealSuccess(statusCode, result, callback);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The callback fires only when the library supplies a Throwable.
				if (error != null) {
					callback.onFailure(statusCode, error.getMessage());
				}
			}

		});

	}

	/**
	 * 向指定地址提交请求，返回内容原样交给回调
	 */
	public static void post(final Context context, String url,
			RequestParams params, final IHttpClientPost callback) {
		// Unlike the default-endpoint variant, this one neither loads nor sends gameid.
		AsyncHttpClient client = new AsyncHttpClient();

		if (appId == null) {
			appId = FileHelper.getAppId(context);
		}
		if (gameVersion == 0) {
			gameVersion = PhoneUtil.getVersionCode(context);
		}
		params.put("channelid", appId);
		params.put("version", APP_VERSION);
		params.put("game_version", gameVersion);
		params.setContentEncoding("UTF-8");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				// A non-200 code or an empty body is reported as a failure even though the library
				// called onSuccess.
				if (statusCode != 200 || TextUtils.isEmpty(result)) {
					callback.onFailure(statusCode, "network connect error");
				} else {
					callback.onSuccess(result);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (error != null) {
					callback.onFailure(statusCode, error.getMessage());
				}
			}

		});
	}

	/**
	 * Example: 200 with {"status":0} gives onSuccess(body); {"status":3,"description":"bad"} gives
	 * onFailure(200,"bad"); a missing or null status gives "json error"; a non-numeric status
	 * makes getInt throw, giving "parse json error".
	 */
	private static void dealSuccess(int statusCode, String result,
			IHttpClientPost callback) {
		if (statusCode == 200 && !TextUtils.isEmpty(result)) {
			try {
				JSONObject resultJson = new JSONObject(result);
				if (!resultJson.has("status") || resultJson.isNull("status")) {
					callback.onFailure(statusCode, "json error");
					return;
				}
				int status = resultJson.getInt("status");
				if (status == 0) {
					callback.onSuccess(result);
				} else {
					if (!resultJson.has("description")
							|| resultJson.isNull("description")) {
						callback.onFailure(statusCode,
								"json error status = -1");
						return;
					} else {
						callback.onFailure(statusCode,
								resultJson.getString("description"));
					}
				}
			} catch (JSONException e) {
				callback.onFailure(statusCode, "parse json error");
			}
		} else {
			callback.onFailure(statusCode, "network connect error");
		}

	}

}
