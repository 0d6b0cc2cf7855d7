/*
 * Stand-in for Alipay's PayTask (a billing SDK no registry serves): it keeps each order string and
 * answers unpaid ("6001", cancelled by the user). Only a test's own call to setPaidForTest makes
 * it answer paid ("9000").
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid = false;
    /** The last order string handed to payV2. */
    public static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next answers are paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? orderInfo : "");
        result.put("memo", paid ? "" : "用户中途取消");
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }
}
