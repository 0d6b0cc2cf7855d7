/*
 * Builds form requests for device login, account login, verification codes, registration and
 * real-name saving, posts them through HttpClientHelper, and routes each outcome to the
 * ILoginPresenter passed with the call. Login and registration outcomes also go to static
 * listeners shared by every instance, which the entry points set after starting a screen. Each
 * request carries a "mid" from the constants below, and account methods pick phone or email fields
 * by testing the account with PhoneUtil.isMobileNO.
 */
package com.jallatro.sdk.login;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.jallatro.pay.util.PubUtils;
import com.jallatro.sdk.login.helper.HttpClientHelper;
import com.jallatro.sdk.login.helper.IHttpClientPost;
import com.jallatro.sdk.login.helper.PhoneUtil;
import com.loopj.android.http.RequestParams;
import com.brivalin.comm.XLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel {
	private Context mContext;
	private static final String TAG = "Login";
	private static final int LOGIN_WITH_IMEI = 1000;
	private static final int EMAIL_ADDR_REGISTER = 1035;
	private static final int EMAIL_FORGET_PASSWORD = 1036;
	private static final int USER_PHONE_LOGIN = 1024;
	private static final int USER_PHONE_VERIFY = 1022;
	private static final int USER_PHONE_REGISTER = 1023;
	private static final int GET_USER_CARDNO = 1055;
	/**
	 * Static, so a listener set through one instance is seen by the instance a presenter creates
	 * later; it stays set until replaced, and closeLogin also reports through it.
	 */
	private static LoginCallBack.login loginCallBack;
	private static LoginCallBack.regist registCallBack;
	public static final int GET_OpenRegistDialog = 10801;
	
	public LoginModel(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * With isSilent "1" and a stored account and password both non-empty, this delegates to login
	 * and returns; otherwise it posts a device-id login. On success the shared listener gets the
	 * bean and the presenter gets loginSuccess, plus silentLoginSuccess with the bean in silent
	 * mode.
	 */
	public void loginByMac(final ILoginPresenter callBack,final String isSilent) {
		
		if(isSilent.equals("1")){
			//判断本地有无 登录账号密码，有则用账号登录
			String defAccount = PhoneUtil.getStringValue(mContext, "account","");
			String defPwd = PhoneUtil.getStringValue(mContext, "pwd","");
			
			if(defAccount!=null && !"".equals(defAccount) && defPwd != null && !"".equals(defPwd)){
				login(defAccount, defPwd, callBack);
				return;
			}
		}
		
		RequestParams params = new RequestParams();
		params.put("mid", LOGIN_WITH_IMEI);
		params.put("MAC", PhoneUtil.getDeviceId(mContext));
		params.put("versionCode", PubUtils.getVersionCode(mContext));
		
		HttpClientHelper.post(mContext, params, new IHttpClientPost() {

			@Override
			public void onSuccess(String result) {
				UserBean userBean = parseUserBeanJson(result);
				// A reply whose user id and name both read as empty strings is reported as a
				// failure, and nothing after this runs.
				if("".equals(userBean.getUserId()) && "".equals(userBean.getUserName())){
					if (loginCallBack != null) {
						loginCallBack.loginFail("登录失败！");
					}
					callBack.loginFail("登录失败！");
					return;
				}
				if (loginCallBack != null) {
					loginCallBack.loginSuccess(userBean);
				}
				callBack.loginSuccess();
				
				if("1".equals(isSilent)){
					//静默登录 通知游戏登录成功
					callBack.silentLoginSuccess(userBean);
				}
				
				//登录成功后做统计
				try {
					String defAccount = PhoneUtil.getStringValue(mContext, "account","");
					String defPwd = PhoneUtil.getStringValue(mContext, "pwd","");
					if(defAccount.equals("") && defPwd.equals("")){
						//无记录为快速登录
						LoginUtils.setIntValue(LoginUtils.loginType, 1);
					}else{
						//账号登录
						XLog.v("is login success");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				Log.d(TAG, "loginByMac fail " + error_msg);
				if (loginCallBack != null) {
					loginCallBack.loginFail(error_msg);
				}
				callBack.loginFail(error_msg);
			}
		});
	}

	public void login(String account, String pwd, final ILoginPresenter callBack) {
		RequestParams params = new RequestParams();
		params.put("mid", USER_PHONE_LOGIN);
		params.put("MAC", PhoneUtil.getDeviceId(mContext));
		params.put("phone", account);
		params.put("password", pwd);
		// PhoneUtil.isMobileNO decides the type, so an account it rejects is sent as "email". On
		// success the presenter gets both loginSuccess and silentLoginSuccess, in that order.
		String type ="";
		if (PhoneUtil.isMobileNO(account)) {
			type = "phone";
		}else {
			type = "email";
		}
		params.put("type",type);
		params.put("versionCode", PubUtils.getVersionCode(mContext));
		HttpClientHelper.post(mContext, params, new IHttpClientPost() {

			@Override
			public void onSuccess(String result) {
				UserBean userBean = parseUserBeanJson(result);
				if("".equals(userBean.getUserId()) && "".equals(userBean.getUserName())){
					if (loginCallBack != null) {
						loginCallBack.loginFail("登录失败！");
					}
					callBack.loginFail("登录失败！");
				}else{
					if (loginCallBack != null) {
						loginCallBack.loginSuccess(userBean);
					}
					callBack.loginSuccess();
					//通知游戏登录成功
					callBack.silentLoginSuccess(userBean);
				}
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				Log.d(TAG, "login fail " + error_msg);
				if (loginCallBack != null) {
					loginCallBack.loginFail(error_msg);
				}
				callBack.loginFail(error_msg);
			}
		});
	}

	/**
	 * A type of "lookforPWD" asks for a recovery code ("getchecknum") and any other value asks for
	 * a registration code ("getverifynum"). Phones always use USER_PHONE_VERIFY; emails pick
	 * EMAIL_FORGET_PASSWORD or EMAIL_ADDR_REGISTER. Both outcomes reach only the presenter, not
	 * the shared listener.
	 */
	public void sendVerifyCode(String account, String type, final ILoginPresenter callBack) {
		RequestParams params = new RequestParams();
		String accountType ;
		if (PhoneUtil.isMobileNO(account)) {
			accountType = "phone";
		}else {
			accountType = "email";
		}
		if (accountType.equals("phone")) {
			params.put("mid", USER_PHONE_VERIFY);
			params.put("phone", account);
			if (type.equals("lookforPWD")) {
				params.put("type", "getchecknum");
			}else {
				params.put("type", "getverifynum");
			}
		}else {
			if (type.equals("lookforPWD")) {
				params.put("mid", EMAIL_FORGET_PASSWORD);
				params.put("type", "getchecknum");
			}else {
				params.put("mid", EMAIL_ADDR_REGISTER);
				params.put("type", "getverifynum");
			}
			params.put("email", account);
		}
		HttpClientHelper.post(mContext, params, new IHttpClientPost() {

			@Override
			public void onSuccess(String result) {
				callBack.registSuccess();
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				Log.d(TAG,"sendVerifyCode fail " + statusCode);
				callBack.registFail(error_msg);
			}
		});
	}

	/**
	 * Picks mid and account field as sendVerifyCode does, but sends type "verify" with the entered
	 * code; the caller's type only chooses the email mid.
	 */
	public void checkVerifyCode(String account, String num, String type,final ILoginPresenter callBack) {
		RequestParams params = new RequestParams();
		String accountType ;
		if (PhoneUtil.isMobileNO(account)) {
			accountType = "phone";
		}else {
			accountType = "email";
		}
		if (accountType.equals("phone")) {
			params.put("mid", USER_PHONE_VERIFY);
			params.put("phone", account);
		}else {
			if (type.equals("lookforPWD")) {
				params.put("mid", EMAIL_FORGET_PASSWORD);
			}else {
				params.put("mid", EMAIL_ADDR_REGISTER);
			}
			params.put("email", account);
		}
		params.put("verify_num", num);
		params.put("type", "verify");
		HttpClientHelper.post(mContext, params, new IHttpClientPost() {

			@Override
			public void onSuccess(String result) {
				callBack.registSuccess();
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				Log.d(TAG,"checkVerifyCode fail " + error_msg);
				callBack.registFail(error_msg);
			}
		});
	}

	/**
	 * Phones register under USER_PHONE_REGISTER. Emails reuse the email mids chosen by type, and
	 * type is passed through unchanged, so "lookforPWD" with an email posts under
	 * EMAIL_FORGET_PASSWORD.
	 */
	public void regist(String account, String pwd, String type, final ILoginPresenter callBack) {
		RequestParams params = new RequestParams();
		String accountType ;
		if (PhoneUtil.isMobileNO(account)) {
			accountType = "phone";
		}else {
			accountType = "email";
		}
		if (accountType.equals("phone")) {
			params.put("mid", USER_PHONE_REGISTER);
			params.put("phone", account);
		}else {
			if (type.equals("lookforPWD")) {
				params.put("mid", EMAIL_FORGET_PASSWORD);
			}else {
				params.put("mid", EMAIL_ADDR_REGISTER);
			}
			params.put("email", account);
		}
		params.put("MAC", PhoneUtil.getDeviceId(mContext));
		params.put("type", type);
		params.put("password", pwd);
		params.put("versionCode", PubUtils.getVersionCode(mContext));
		// phoneType is the device model followed by the SDK level in parentheses, e.g. model "ABC"
		// on API 30 gives "ABC(30)".
		params.put("phoneType", new StringBuilder().append(Build.MODEL).append("(").append(Build.VERSION.SDK_INT).append(")").toString());
		HttpClientHelper.post(mContext, params, new IHttpClientPost() {

			@Override
			public void onSuccess(String result) {
				if (registCallBack != null) {
					registCallBack.registSuccess();
				}
				callBack.registSuccess();
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				Log.d(TAG, "regist fail " + error_msg);
				if (registCallBack != null) {
					registCallBack.registFail(error_msg);
				}
				callBack.registFail(error_msg);
			}
		});
	}
	
	/**
	 * 完善实名信息
	 */
	public void saveRealName(String name,String id,final ILoginPresenter callBack){
		// Any HTTP success counts as saved; the reply body is not read.
		RequestParams params = new RequestParams();
		params.put("mid",GET_USER_CARDNO);
		params.put("username", name);
		params.put("MAC", PhoneUtil.getDeviceId(mContext));
		params.put("cardno", id);
		
		HttpClientHelper.post(mContext, params, new IHttpClientPost() {
			
			@Override
			public void onSuccess(String content) {
				callBack.saveSuccess();
			}
			
			@Override
			public void onFailure(int statusCode, String error_msg) {
				Log.d(TAG, "saveRealName fail " + error_msg);
				callBack.saveFail(error_msg);
			}
		});
	}

	/**
	 * Copies usercode, phone, email, nickname and token from content.user_info when present and
	 * non-null. Malformed JSON or a missing "content" object throws JSONException, which is only
	 * logged, so the caller gets a bean with whatever fields were set and never null.
	 */
	private UserBean parseUserBeanJson(String s) {
		UserBean userBean = new UserBean();
		try {
			JSONObject json = new JSONObject(s);
			JSONObject content = json.getJSONObject("content");
			if (content.has("user_info") && !content.isNull("user_info")) {
				JSONObject userinfo = content.getJSONObject("user_info");
				if (userinfo != null) {
					if (userinfo.has("usercode") && !userinfo.isNull("usercode")) {
						userBean.setUserId(userinfo.getString("usercode"));
					}
					if (userinfo.has("phone") && !userinfo.isNull("phone")) {
						userBean.setPhone(userinfo.getString("phone"));
					}
					if (userinfo.has("email") && !userinfo.isNull("email")) {
						userBean.setEmail(userinfo.getString("email"));
					}
					if (userinfo.has("nickname") && !userinfo.isNull("nickname")) {
						userBean.setUserName(userinfo.getString("nickname"));
					}
					if (userinfo.has("token") && !userinfo.isNull("token")) {
						userBean.setToken(userinfo.getString("token"));
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "parse login json error");
		}
		return userBean;
	}
	
	public void addLoginListener(LoginCallBack.login l) {
		this.loginCallBack = l;
	}
	
	public void addRegistListener(LoginCallBack.regist l) {
		this.registCallBack = l;
	}
	
	/**
	 * Reports "close" as a login failure to the current shared listener, if any; the listener is
	 * not cleared afterwards.
	 */
	public static void closeLogin(){
		if(loginCallBack!=null) loginCallBack.loginFail("close");
	}
}
