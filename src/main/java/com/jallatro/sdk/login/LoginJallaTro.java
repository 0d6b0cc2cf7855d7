/*
 * Entry points that start the login, registration or binding screen and attach the caller's
 * listener, or log in silently with no screen. Each opener starts the activity, then stores the
 * listener through a throwaway LoginModel. The listener field is static, so the most recent
 * registration applies to every LoginModel.
 */
package com.jallatro.sdk.login;

import android.content.Context;
import android.content.Intent;

public class LoginJallaTro {

	public static void openLogin(Context context, LoginCallBack.login l) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		LoginModel loginModel = new LoginModel(context);
		loginModel.addLoginListener(l);
	}
	
	public static void openRegist(Context context, LoginCallBack.regist l) {
		Intent intent = new Intent(context, RegistActivity.class);
		context.startActivity(intent);
		LoginModel loginModel = new LoginModel(context);
		loginModel.addRegistListener(l);
	}
	
	public static void openBangDing(Context context, LoginCallBack.regist l) {
		Intent intent = new Intent(context, RegistActivity.class);
		intent.putExtra("operation", "binding");
		context.startActivity(intent);
		LoginModel loginModel = new LoginModel(context);
		loginModel.addRegistListener(l);
	}
	
	public static void openSilentLogin(Context context, ILoginPresenter loginCallBack) {
		LoginModel loginModel = new LoginModel(context);
		// Passing "1" lets loginByMac use stored credentials first.
		loginModel.loginByMac(loginCallBack, "1");
	}
}
