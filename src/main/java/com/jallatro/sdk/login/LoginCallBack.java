/*
 * Callback interfaces for registration, login and silent login, each reporting success or a
 * failure message.
 */
package com.jallatro.sdk.login;

public interface LoginCallBack {
	interface regist{
		void registSuccess();
		void registFail(String msg);	
	}
	
	interface login{
		void loginSuccess(UserBean user);
		void loginFail(String msg);
	}
	
	interface silentLogin{
		void loginSuccess(UserBean user);
		void loginFail(String msg);
	}
}
