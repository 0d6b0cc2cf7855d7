/*
 * Counts logins and payments in the "xo_login" preferences and, at certain counts, asks the server
 * whether to prompt the user to bind an account. setIntValue increments a counter and hands the
 * new count to getRegisterNum. Matching counts post a request at most once per six seconds, and a
 * reply with code "100" and status "0" posts a runnable that opens the binding screen when no
 * account and password are stored. The singleton, its activity and the preferences are all static.
 */
package com.jallatro.sdk.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;

import com.jallatro.pay.util.PubUtils;
import com.jallatro.sdk.login.helper.HttpClientHelper;
import com.jallatro.sdk.login.helper.IHttpClientPost;
import com.jallatro.sdk.login.helper.PhoneUtil;
import com.loopj.android.http.RequestParams;
import com.brivalin.comm.XLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
	private static LoginUtils instance;
	/**
	 * Set only on the first getInstance call; later calls keep that first activity.
	 */
	private static Activity _activity = null;
	
	//上次请求弹窗的时间
	private long showDialogTime = 0L;
	public final static String payType ="paySuccess";
	public final static String loginType ="loginMac";
	private static SharedPreferences sf;
	
	public static LoginUtils getInstance(Activity activity){
		if(instance == null){
			_activity = activity;
			instance = new LoginUtils();
			//SharedPreferences主要存储充值和登录的次数，小额度统计指标
			sf = _activity.getSharedPreferences("xo_login", Activity.MODE_PRIVATE);
		}
		return instance;
	}

	public static void setStringValue(String key, String value){
		try {
			if(sf == null || sf.equals("")){
				sf = _activity.getSharedPreferences("xo_login", Activity.MODE_PRIVATE);
			}
			SharedPreferences.Editor editor = sf.edit();
			editor.putString(key, value);
			editor.commit();
		} catch (Exception e) {
		}
	}
	/**
	 * Returns "" when the preferences are not loaded yet, as it does for a missing key.
	 */
	public static String getStringValue(String key){
		String value ="";
		if(sf != null && !sf.equals("")){
			value = sf.getString(key, "");
		}
		return value;
	}
	
	/**
	 * value is ignored: the stored count for key goes up by one, e.g. 2 becomes 3, and the new
	 * count is checked against the prompt rules. Any exception is swallowed.
	 */
	public static void setIntValue(String key, int value){
		try {
			if(sf == null || sf.equals("")){
				sf = _activity.getSharedPreferences("xo_login", Activity.MODE_PRIVATE);
			}
			SharedPreferences.Editor editor = sf.edit();
			editor.putInt(key, sf.getInt(key, 0)+1);
			editor.commit();
			
			getInstance(_activity).getRegisterNum(key, sf.getInt(key, 0));
		} catch (Exception e) {
		}
	}
	
	public static int getIntValue(String key){
		int value =0;
		if(sf != null && !sf.equals("")){
			value = sf.getInt(key, 0);
		}
		return value;
	}
	
	/**
	 * For loginType, counts 3, 5, 7 and every count above 7 prompt; for payType, count 1 and every
	 * count from 3 up prompt, so a second payment does not.
	 */
	private void getRegisterNum(String str,int num){
		if(str.equals(loginType)){
			switch (num) {
			case 3:
			case 5:
			case 7:
				showRegister(str);
				break;
			default:
				if(num>7){
					showRegister(str);
				}
				break;
			}
		}else if(str.equals(payType)){
			switch (num) {
			case 1:
				showRegister(str);
				break;

			default:
				if(num>=3){
					showRegister(str);
				}
				break;
			}
		}
	}
	
	private void showRegister(String str) {
		getServerType(str);
	}
	
	private void getServerType(final String str) {
		String imei = PubUtils.getImei(_activity);
		RequestParams params = new RequestParams();
		params.put("imei", imei);
		params.put("mid", LoginModel.GET_OpenRegistDialog);
		params.put("type", str);
		
		//两次调用区间大于6S
		if((System.currentTimeMillis() - showDialogTime) > 6*1000){
			
			// Stamped before posting, so a failed request still starts a new six-second window.
			showDialogTime = System.currentTimeMillis();
			HttpClientHelper.post(
					_activity,
					params,
					new IHttpClientPost() {
						
						@Override
						public void onSuccess(String msg) {
							XLog.v("open_regist succ"+msg);
							parseOpenJson(msg);
						}
						
						@Override
						public void onFailure(int err, String msg) {
							XLog.v("open_regist fail "+msg);
						}
					});
		}
	}
	
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs
	 * LoginUtils.
	 */
	Handler handler = new Handler();
	
	private OpenRegist parseOpenJson(String s) {
		OpenRegist openRegist = new OpenRegist();
		try {
			JSONObject json = new JSONObject(s);
			if(json.has("content") && !json.isNull("content")){
				if (json.has("code") && !json.isNull("code")) {
					openRegist.setCode(json.getString("code"));
				}
				if (json.has("status") && !json.isNull("status")) {
					openRegist.setStatus(json.getString("status"));
				}
				if (json.has("description") && !json.isNull("description")) {
					openRegist.setDescription(json.getString("description"));
				}
				// Only code "100" with status "0" triggers the prompt, and it is posted to the
				// handler rather than run inline.
				if ("100".equals(openRegist.getCode()) && "0".equals(openRegist.getStatus())) {
					handler.post(mRunnable );
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			XLog.v("parse login json error");
		}
		return openRegist;
	}
	
	Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			String defAccount = PhoneUtil.getStringValue(_activity, "account","");
			String defPwd = PhoneUtil.getStringValue(_activity, "pwd","");
			if(defAccount.equals("") && defPwd.equals("")){
				//无记录为快速登录
				LoginJallaTro.openBangDing(_activity, new LoginCallBack.regist() {
					
					@Override
					public void registSuccess() {
						XLog.v("registSuccess");
					}
					
					@Override
					public void registFail(String msg) {
						XLog.v("registFail="+msg);
					}
				});
			}else{
				//账号登录
				XLog.v("is login success");
			}
		}
	};
	
	class OpenRegist{
		private String code;
		private String description;
		private String status;
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
	}
}
