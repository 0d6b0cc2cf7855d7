/*
 * Stand-in for the TrackingIO analytics SDK (not served by any registry): it keeps and logs each
 * event it gets, and sends nothing.
 */
package com.reyun.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TrackingIO {
    /** The events received, oldest first. */
    public static final List<String> events = new ArrayList<String>();

    private static void keep(String event) {
        events.add(event);
        Log.i("TrackingIO", event);
    }

    public static void setPaymentStart(String orderId, String paymentType, String currencyType, float amount) {
        keep("paymentStart " + orderId + " " + paymentType + " " + currencyType + " " + amount);
    }

    public static void setPayment(String orderId, String paymentType, String currencyType, float amount) {
        keep("payment " + orderId + " " + paymentType + " " + currencyType + " " + amount);
    }

    public static void setRegisterWithAccountID(String accountId) {
        keep("register " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        keep("login " + accountId);
    }
}
