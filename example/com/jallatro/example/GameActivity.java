/*
 * Plays the game's side of XoSdk. onCreate initialises the SDK with APP_KEY and true before the
 * test calls anything else. The public methods start a silent login, the login screen and a pay
 * request, and the overrides forward activity results and pause/resume to XoSdk. Every callback
 * only prints what it got, except a successful silent login, which also sets the account and
 * reports the login with the same role id "role-1".
 */
package com.jallatro.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivalin.comm.XoCallBack;
import com.brivalin.comm.XoLoginCallBack;
import com.brivalin.comm.XoSdk;
import com.jallatro.sdk.login.UserBean;

/**
 * A game's part: start the SDK, log in silently, open the login screen, ask to pay, report the
 * role, and forward the Activity's results and life cycle. Each callback is printed.
 */
public class GameActivity extends Activity {
    /**
     * ExampleGame writes this same value as the XO_APPKEY meta-data, so the key passed to
     * onSdkInit and the one PubUtils.getAppKey reads agree.
     */
    public static final String APP_KEY = "example-app-key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XoSdk.getInstance(this).onSdkInit(APP_KEY, true);
    }

    public void silentLogin() {
        XoSdk.getInstance(this).SilentLoginView(false, new XoLoginCallBack() {
            @Override
            public void loginSuccess(UserBean user) {
                System.out.println("game: silent loginSuccess userId=" + user.getUserId() + " name=" + user.getUserName()
                        + " token=" + user.getToken());
                // setAccount is called before onLogin, and both use role id "role-1"; the role
                // name, server and level values are fixed sample values.
                XoSdk.getInstance(GameActivity.this).setAccount("role-1", "勇者", "1");
                XoSdk.getInstance(GameActivity.this).onLogin("10", "1", "role-1");
            }

            @Override
            public void loginFail(String msg) {
                System.out.println("game: silent loginFail " + msg);
            }
        });
    }

    public void showLogin() {
        XoSdk.getInstance(this).showLoginView(new XoLoginCallBack() {
            @Override
            public void loginSuccess(UserBean user) {
                System.out.println("game: loginSuccess userId=" + user.getUserId());
            }

            @Override
            public void loginFail(String msg) {
                System.out.println("game: loginFail " + msg);
            }
        });
    }

    public void pay(String orderId) {
        // Asks to pay 600 for product "diamond60", shown as "60钻石", under the caller's order id;
        // payResult receives the code whose meanings are listed on XoCallBack.
        XoSdk.getInstance(this).reuqrstPaytype(this, 600, "60钻石", orderId, "diamond60", new XoCallBack() {
            @Override
            public void payResult(int payNumber, int code, String msg, String order, String payType) {
                System.out.println("game: payResult code=" + code + " msg=" + msg + " order=" + order + " type=" + payType);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to XoSdk unfiltered, after the framework has handled it, so
        // results for screens XoSdk started from this Activity can reach it.
        XoSdk.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        XoSdk.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XoSdk.onResume(this);
    }
}
