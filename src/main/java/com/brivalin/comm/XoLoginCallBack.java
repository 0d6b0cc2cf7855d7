package com.brivalin.comm;

import com.jallatro.sdk.login.UserBean;

/**
 * The game's login callback.
 */
public interface XoLoginCallBack
{
    /**
     * loginSuccess gets the user with its id, name and token; loginFail gets a message.
     */
    void loginSuccess(UserBean userBean);

    void loginFail(String msg);
}
