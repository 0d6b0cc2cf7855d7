/*
 * Wraps TalkingData game analytics and forwards charge, register and login events to XoTrackingIO.
 * getInstance keeps one instance but rebinds the static activity and logs the configured analytics
 * keys on each call; that activity is what XoTrackingIO receives.
 */
package com.brivalin.comm;

import android.app.Activity;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.jallatro.pay.util.PubUtils;

public class XoTD
{
    private static Activity activity;
    private static XoTD instance;

    public XoTD()
    {

    }

    public static XoTD getInstance(Activity _activity)
    {
        activity = _activity;
        XLog.v("td_GA:" + PubUtils.getTGameAnalytics(_activity));
        XLog.v("td_AT:" + PubUtils.getTracking(_activity));
        if (instance == null)
        {
            instance = new XoTD();
        }
        return instance;
    }

    public void onResume(Activity activity)
    {
        // 统计数据
        TalkingDataGA.onResume(activity);
    }

    public void onPause(Activity activity)
    {
        TalkingDataGA.onPause(activity);
    }

    public void setAccount(String accountId, String roleidName, String gServer)
    {
        // 设置账户
        TDGAAccount tdAccount = TDGAAccount.setAccount(accountId);
        tdAccount.setAccountName(roleidName);
        tdAccount.setGameServer(gServer);// 账号对应的区服
    }

    public void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType, double virtualCurrencyAmount, String paymentType)
    {
        // currencyAmount is money in CNY and virtualCurrencyAmount the raw cent figure, as passed
        // by XoSdk.doRechargeEvent.
        TDGAVirtualCurrency.onChargeRequest(orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount,
                paymentType);
        XoTrackingIO.getInstance(activity).onChargeRequest(orderId, currencyAmount, currencyType, paymentType);
    }

    public void onChargeSuccess(String accountId, String orderId, String amount, String currency, String payType)
    {
        // TalkingData matches success by order id alone; account, amount and currency go only to
        // XoTrackingIO.
        TDGAVirtualCurrency.onChargeSuccess(orderId);
        XoTrackingIO.getInstance(activity).onChargeSuccess(accountId, orderId, amount, currency, payType);
    }

    public void onReceiveDeepLink(String url)
    {

    }

    public void onRegister(String userId)
    {
        XoTrackingIO.getInstance(activity).onRegister(userId);
    }

    public void onLogin(String userId)
    {
        XoTrackingIO.getInstance(activity).onLogin(userId);
    }
}
