/*
 * Stand-in for the iPayNow WeChat pay plugin (a billing SDK no registry serves): it keeps the pay
 * string and answers unpaid (respCode "02", cancelled) to the call-result Activity's
 * onActivityResult, as the plugin's own screen would on its return. Only a test's own call to
 * setPaidForTest makes it answer paid ("00").
 */
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Method;

public class WechatPayPlugin {
    private static WechatPayPlugin instance;
    private static boolean paid = false;
    /** The last pay string handed to pay. */
    public static String lastPayString;
    private Activity resultActivity;

    public static WechatPayPlugin getInstance() {
        if (instance == null) {
            instance = new WechatPayPlugin();
        }
        return instance;
    }

    /** For tests only: the next answers are paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public WechatPayPlugin init(Activity activity) {
        resultActivity = activity;
        return this;
    }

    public WechatPayPlugin setCallResultActivity(Activity activity) {
        resultActivity = activity;
        return this;
    }

    public void pay(String payString) {
        lastPayString = payString;
        final Intent data = new Intent();
        data.putExtra("respCode", paid ? "00" : "02");
        data.putExtra("respMsg", paid ? "success" : "用户取消");
        final Activity activity = resultActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, 0, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onActivityDestroy() {
        resultActivity = null;
    }
}
