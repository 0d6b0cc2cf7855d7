/*
 * Thin singleton over the TrackingIO library that maps payment start, payment success,
 * registration and login onto its static calls; the activity passed to getInstance is not kept.
 */
package com.brivalin.comm;

import android.app.Activity;

import com.reyun.sdk.TrackingIO;

public class XoTrackingIO
{
    private static XoTrackingIO instance;

    public XoTrackingIO()
    {

    }

    public static XoTrackingIO getInstance(Activity _activity)
    {
        if (instance == null)
        {
            instance = new XoTrackingIO();
        }
        return instance;
    }

    public void onChargeRequest(String orderId, double currencyAmount, String currencyType, String paymentType)
    {
        // Turns the double into a float through its string form, e.g. 6.0 becomes "6.0" and then
        // 6.0f.
        TrackingIO.setPaymentStart(orderId, paymentType, currencyType, Float.parseFloat(currencyAmount + ""));
    }

    /**
     * Example: "600" is reported as 6.0; a non-numeric amount throws NumberFormatException.
     */
    public void onChargeSuccess(String accountId, String orderId, String amount, String currency, String payType)
    {
        // amount is in cents
        TrackingIO.setPayment(orderId, payType, currency, Float.parseFloat(amount) / 100);
    }

    public void onRegister(String userId)
    {
        TrackingIO.setRegisterWithAccountID(userId);
    }

    public void onLogin(String userId)
    {
        TrackingIO.setLoginSuccessBusiness(userId);
    }

}
