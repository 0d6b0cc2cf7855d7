/*
 * Declares the login presenter contract: actions for password login, verification codes,
 * registration, MAC-based silent login and real-name saving, each paired with success or failure
 * callbacks that report the outcome.
 */
package com.jallatro.sdk.login;

public interface ILoginPresenter {
    void login(String loginAccount, String loginPd);
    void sendVerifyCode(String phone, String verifyType);
    void checkVerifyCode(String userPhone2, String verifyCode, String verifyType);

    void regist(String phone, String password, String phoneCode);

    void loginSuccess();
    void loginFail(String msg);

    /**
     * 静默登录相关
     * */
    void loginByMac();

    void silentLoginSuccess(UserBean userBean);
    /**实名认证相关**/
    void saveRealName(String realName, String idCard);
    void saveSuccess();
    void saveFail(String msg);
    /**注册相关**/
    void registSuccess();
    void registFail(String msg);

}
