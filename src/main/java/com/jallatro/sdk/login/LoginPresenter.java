/*
 * Adapts LoginModel callbacks to one of three views, chosen by the constructor overload: login,
 * registration or real-name. Only the field for that view is set, so each presenter must only
 * receive callbacks of its own kind; for example a presenter built with a RegistView has a null
 * loginView.
 */
package com.jallatro.sdk.login;

import android.content.Context;

public class LoginPresenter implements ILoginPresenter {

	private LoginModel loginModel;
	private LoginView loginView;
	private RegistView registView;
	private RealNameView realNameView;
	
	public LoginPresenter(Context context,LoginView view) {
		loginModel = new LoginModel(context);
		this.loginView = view;
	}
	
	public LoginPresenter(Context context,RegistView view) {
		loginModel = new LoginModel(context);
		this.registView = view;
	}
	
	public LoginPresenter(Context context,RealNameView view) {
		loginModel = new LoginModel(context);
		this.realNameView = view;
	}
	
	@Override
	public void loginByMac() {
		// "0" skips the stored-credential check, so this always posts a device-id login.
		loginModel.loginByMac(this,"0");
	}
	
	@Override
	public void login(String account, String pwd) {
		loginModel.login(account, pwd,this);
	}

	@Override
	public void loginSuccess() {
		loginView.success();
	}

	@Override
	public void loginFail(String str) {
		loginView.fail(str);
	}

	@Override
	public void sendVerifyCode(String account, String type) {
		loginModel.sendVerifyCode(account, type,this);
	}

	@Override
	public void checkVerifyCode(String account, String num, String type) {
		loginModel.checkVerifyCode(account, num, type,this);
	}

	@Override
	public void regist(String account, String pwd, String type) {
		loginModel.regist(account,pwd,type,this);
	}

	@Override
	public void registSuccess() {
		registView.success();
	}

	@Override
	public void registFail(String str) {
		registView.fail(str);
	}
	
	@Override
	public void saveRealName(String name, String id) {
		loginModel.saveRealName(name, id, this);
	}

	@Override
	public void saveSuccess() {
		realNameView.success();
	}

	@Override
	public void saveFail(String str) {
		realNameView.fail(str);
	}

	@Override
	public void silentLoginSuccess(UserBean bean) {
		loginView.success();
	}
}
