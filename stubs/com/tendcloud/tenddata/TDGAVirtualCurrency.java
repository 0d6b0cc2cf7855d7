/*
 * Stand-in for TalkingData's virtual currency class (not served by any registry): keeps the charge
 * events in TalkingDataGA.events.
 */
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {

    public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
                                       double virtualCurrencyAmount, String paymentType) {
        TalkingDataGA.keep("chargeRequest " + orderId + " " + iapId + " " + currencyAmount + " " + currencyType
                + " " + virtualCurrencyAmount + " " + paymentType);
    }

    public static void onChargeSuccess(String orderId) {
        TalkingDataGA.keep("chargeSuccess " + orderId);
    }
}
