/*
 * Gives a game a single Android entry point that ties login, payment and event reporting to
 * whichever Activity was bound last. The first getInstance call reads the app key, sets up
 * Payment, SignUtil and XoTD analytics, and replays records stored in DbHelper. Login and register
 * open LoginJallaTro screens and keep the returned user id as the account id. A payment request
 * runs network and order checks on a background thread, then calls onSdkPay_, which runs
 * Payment.pay on the UI thread and reports the recharge when it succeeds. Login, register, pay
 * request and silent login are unrelated calls, but the first three share one 1.5 s throttle
 * timestamp.
 */
package com.brivalin.comm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.hm.util.xo.SignUtil;
import com.hm.util.xo.JallatroPlatform;
import com.jallatro.pay.PayCallback;
import com.jallatro.pay.PayTsDialog;
import com.jallatro.pay.Payment;
import com.jallatro.pay.util.CheckPayOrderId;
import com.jallatro.pay.util.PubUtils;
import com.jallatro.sdk.login.ILoginPresenter;
import com.jallatro.sdk.login.LoginActivity;
import com.jallatro.sdk.login.LoginCallBack;
import com.jallatro.sdk.login.LoginUtils;
import com.jallatro.sdk.login.LoginJallaTro;
import com.jallatro.sdk.login.UserBean;
import com.jallatro.sdk.login.helper.PhoneUtil;

import java.util.ArrayList;

public class XoSdk extends XoPayParam
{
    /**
     * Assigned only on the first getInstance call and never reset, so the constructor and its
     * app-key lookup run once per process.
     */
    public static XoSdk instance;
    /**
     * Overwritten on every getInstance call, even when the instance already exists. Every UI post,
     * toast, preference read and platform call uses the activity passed last, and isInit treats
     * any non-null value as initialised.
     */
    private static Activity mActivity;
    /**
     * Static analytics wrapper, assigned by onSdkInit or onSdk_Init only after a non-empty app key
     * is found.
     */
    private static XoTD xoTD;
    private Payment payment;
    //时间
    private long showTime;
    /**
     * Holds platform records for replay by updateJallatroPlatform; xoSdkInit always replaces it,
     * getInstance creates it only if it is still null.
     */
    public static DbHelper dbHelper;
    public static final String sdk_version = "302";
    /**
     * Must only run after mActivity is set, because onSdk_Init and the preference lookup both
     * dereference it; getInstance sets it first.
     */
    public XoSdk()
    {
        onSdk_Init();
        sf = mActivity.getSharedPreferences("xo_sdk_sf", Context.MODE_PRIVATE);
        LoginUtils.getInstance(mActivity);
    }

    /**
     * Replaces dbHelper every time it is called, including after getInstance has already created
     * one.
     */
    public static void xoSdkInit(Context _activity)
    {
        dbHelper = new DbHelper(_activity);
    }

    /**
     * Only the first call builds the instance, creates dbHelper if absent and replays stored
     * records; later calls just rebind mActivity and return the same object.
     */
    public static XoSdk getInstance(Activity _activity)
    {
        mActivity = _activity;
        if (instance == null)
        {
            instance = new XoSdk();
            if (dbHelper == null || dbHelper.equals(""))
            {
                dbHelper = new DbHelper(_activity);
            }
            updateJallatroPlatform(_activity);
        }
        return instance;
    }

    /**
     * Re-posts every stored record to JallatroPlatform. The flag is parsed to an int and sent with a
     * final argument of 0. Any exception is logged and swallowed, so a failed retry leaves the
     * caller unaffected.
     */
    public static void updateJallatroPlatform(Activity _activity)
    {
        try
        {
            if (dbHelper != null)
            {
                ArrayList<DbHelper.DataInfo> recordList = dbHelper.query();
                if (recordList != null && recordList.size() > 0)
                {
                    for (DbHelper.DataInfo record : recordList)
                    {
                        XLog.v("dbHelper=" + record.getFlag() + "----" + record.getJson());
                        JallatroPlatform.getInstance(_activity);
                        JallatroPlatform.postJallatroPlatform(record.getJson(), PubUtils.parseInt(record.getFlag()), 0);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Init with a key from the caller. Unlike onSdk_Init it also applies debug mode, which sets
     * the test flag and may show a toast. An empty key returns early and keeps the earlier key,
     * payment and xoTD.
     */
    public void onSdkInit(String appkey, boolean isDebug)
    {
        if (PubUtils.isEmpty(appkey))
        {
            XLog.v("参数值不对");
            return;
        }
        setDebug(isDebug);
        setXoAppKey(appkey);
        payment = Payment.getInstance(mActivity);
        SignUtil.setAppKey(getXoAppKey());
        //TD
        xoTD = XoTD.getInstance(mActivity);
    }

    /**
     * Reads the key from PubUtils.getAppKey(mActivity) instead of a parameter. It runs from the
     * constructor, so the first getInstance configures payment and analytics without an explicit
     * init call.
     */
    public void onSdk_Init()
    {
        String appkey = PubUtils.getAppKey(mActivity);
        if (PubUtils.isEmpty(appkey))
        {
            XLog.v("参数值不对");
            return;
        }
        setXoAppKey(appkey);
        payment = Payment.getInstance(mActivity);
        SignUtil.setAppKey(getXoAppKey());
        //TD
        xoTD = XoTD.getInstance(mActivity);
    }

    /**
     * Besides switching logging and payment mode, closes the login pop-up through
     * LoginActivity.popClose.
     */
    public void setDebug(boolean _isDebug)
    {
        this.set_Debug(_isDebug);
        LoginActivity.popClose();
    }

    public void onSdkRegister()
    {
        if (!isInit())
        {
            return;
        }
    }


    //***********************************************************************//
    // LOGIN API
    //***********************************************************************//
    public void SilentLoginView(boolean isShow, final XoLoginCallBack  xoLoginCallBack)
    {
        LoginJallaTro.openSilentLogin(mActivity, new ILoginPresenter()
        {
            @Override
            public void sendVerifyCode(String phone, String type) {

            }

            @Override
            public void checkVerifyCode(String phone, String code, String password) {

            }

            @Override
            public void registSuccess() {

            }

            @Override
            public void registFail(String msg) {


            }
            @Override
            public void silentLoginSuccess(UserBean userbean)
            {
                // A null user calls neither callback. The account id is stored before the caller
                // is told, so onLogin and recharge reporting can read it inside the success
                // handler.
                if (userbean != null)
                {
                    XLog.v("SilentLogin，phone=" + userbean.getPhone() + " id=" + userbean.getUserId());
                    set_accountid(userbean.getUserId());
                    xoLoginCallBack.loginSuccess(userbean);
                }
            }

            @Override
            public void loginSuccess() {
            }

            @Override
            public void loginFail(String msg)
            {
                xoLoginCallBack.loginFail(msg);
            }

            @Override
            public void login(String username, String password)
            {

            }

            @Override
            public void regist(String username, String pwd, String rpwd)
            {

            }

            @Override
            public void loginByMac() {

            }

            @Override
            public void saveSuccess() {

            }

            @Override
            public void saveFail(String msg) {

            }

            @Override
            public void saveRealName(String realName, String idCard)
            {
            }
        });
    }


    public void showLoginView(final XoLoginCallBack  xoLoginCallBack)
    {
        // With no activity bound, the method returns and the callback is never invoked.
        if (!isInit())
        {
            return;
        }
        // Example: a call 800 ms after the last accepted one fails at once and leaves showTime
        // unchanged, so the window always runs from the last accepted call.
        if (System.currentTimeMillis() - this.showTime < 1500.0D)
        {
          xoLoginCallBack.loginFail("操作太频繁了。。。");
        }
        else
        {
            showTime = System.currentTimeMillis();
            LoginJallaTro.openLogin(mActivity, new LoginCallBack.login()
            {
                @Override
                public void loginSuccess(UserBean userbean)
                {
                    // As with silent login, a null user produces no callback at all.
                    if (userbean != null)
                    {
                        XLog.v("Login，phone=" + userbean.getPhone() + " id=" + userbean.getUserId());
                        set_accountid(userbean.getUserId());
                        xoLoginCallBack.loginSuccess(userbean);
                    }
                }

                @Override
                public void loginFail(String msg)
                {
                    xoLoginCallBack.loginFail(msg);
                }
            });
        }
    }

    /**
     * Has no isInit check, but uses the same throttle timestamp as login and payment.
     */
    public void showRegistView(final XoRegistCallBack xoRegistCallBack)
    {
        if (System.currentTimeMillis() - this.showTime < 1500.0D)
        {
            xoRegistCallBack.registFail("操作太频繁了。。。");
        }
        else
        {
            showTime = System.currentTimeMillis();
            LoginJallaTro.openRegist(mActivity, new LoginCallBack.regist()
            {
                @Override
                public void registSuccess()
                {
                    XLog.v("Regist Success");
                    xoRegistCallBack.registSuccess();
                }

                @Override
                public void registFail(String msg)
                {
                    XLog.v("Regist Fail:" + msg);
                    xoRegistCallBack.registFail(msg);
                }
            });
        }
    }

    //***********************************************************************//
    // BILL API
    //***********************************************************************//
    public void onSdkPay_(final Activity activity, final int price, final String productName, final String orderid, final String payType, final XoCallBack xoCallBack)
    {
        if (!isInit())
        {
            // Reports a cancel with payNumber 1 and pay type "xo".
            xoCallBack.payResult(1, PayCallback.RESULT_CANCEL, "未初始化", "", "xo");
            return;
        }
        // Payment.pay is posted to the UI thread, so reuqrstPaytype's worker thread can call this
        // method.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                payment.pay(activity, price, productName, orderid, payType, new PayCallback()
                {
                    public void payResult(int payNumber, int RESULT,
                                          String memo, String orderId, String payType)
                    {
                        XLog.v("支付结果=s=" + payNumber + "-" + RESULT + "--" + memo + "--" + orderId + "---" + payType);
                        // Removes every "ZZ" from the order id before the caller sees it, e.g.
                        // "ZZ1001" becomes "1001". The caller hears the result before any success
                        // reporting runs.
                        xoCallBack.payResult(payNumber, RESULT, memo, orderId.replace("ZZ", ""), payType);
                        if (RESULT == PayCallback.RESULT_SUCCESS)//成功
                        {
                            // Must come before doRechargeSuccessEvent, which reads get_payType for
                            // both platform and analytics reports.
                            set_payType(payType);
                            doRechargeSuccessEvent();
                            try {
                                String defAccount = PhoneUtil.getStringValue(mActivity, "account", "");
                                String defPwd=PhoneUtil.getStringValue(mActivity, "pwd", "");
                                // If neither an account nor a password is stored locally, the
                                // payment is marked with paySuccess = 1 in LoginUtils; otherwise
                                // only a log line is written.
                                if(defAccount.equals("") && defPwd.equals("")){
                                    LoginUtils.setIntValue("paySuccess",1);
                                }else{
                                    XLog.v("is login success");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // Runs after every result, success or failure, unless success reporting
                        // throws first.
                        PubUtils.closeProgressDialog();
                    }
                });
            }
        });
    }

    /**
     * Channel codes compared against CheckPayOrderId.payXotype and passed on as the payType
     * argument of Payment.pay.
     */
    public static String ipayNowPay = "nowH5";//小奥支付全信通
    public static String gwPay = "hggweixin";//传统支付

    /**
     * A throttled call fails at once on the calling thread. Otherwise the network and order checks
     * run on a new thread, and each failure is posted to the UI thread with payNumber 1 and pay
     * type "alipay".
     */
    public void reuqrstPaytype(final Activity activity, final int price, final String productName, final String orderID, final String productID, final XoCallBack xoCallBack)
    {
        if (System.currentTimeMillis() - this.showTime < 1500.0D)
        {
            xoCallBack.payResult(1, PayCallback.RESULT_FAIL, "操作太频繁。", orderID.replace("ZZ", ""), "alipay");
        }
        else
        {
            this.showTime = System.currentTimeMillis();
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!PubUtils.IsHaveInternet(activity))
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                xoCallBack.payResult(1, PayCallback.RESULT_FAIL, "网络连接失败，请检查网络后重新支付。", orderID.replace("ZZ", ""), "alipay");
                                Toast.makeText(activity, "网络连接失败，请检查网络后重新支付。", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    // Uses the role and server ids stored by onLogin or setAccount; orderID fills
                    // both of the last two arguments.
                    if (CheckPayOrderId.getInstance().getCheckResult(activity, get_roleid(), productID, get_serverid(), orderID, orderID))
                    {
                        // With paytype "openGuest" and a guest account, a dialog is shown instead
                        // of paying, and the caller gets a result only when the user confirms it.
                        if (CheckPayOrderId.getInstance().paytype.equals("openGuest") && CheckPayOrderId.getInstance().getGuest(mActivity))
                        {
                            //弹出提示框
                            TS_Dialog(xoCallBack, orderID);
                        }
                        else
                        {
                            set_param(orderID, String.valueOf(price), productID, productName);
                            PubUtils.closeProgressDialog();
                            // Example: payXotype "nowH5" with paytype "xiaoaopay" pays through
                            // "nowH5"; every other combination, including any channel other than
                            // xiaoaopay, pays through "hggweixin".
                            if (CheckPayOrderId.getInstance().payXotype.equals(ipayNowPay) && CheckPayOrderId.getInstance().paytype.equals("xiaoaopay"))
                            {
                                //小奥支付全信通
                                XoSdk.this.onSdkPay_(activity, price, productName, orderID, ipayNowPay, xoCallBack);
                            }
                            else if(CheckPayOrderId.getInstance().payXotype.equals(gwPay) && CheckPayOrderId.getInstance().paytype.equals("xiaoaopay")){
                                //小奥支付，使用官网微信支付
                                XoSdk.this.onSdkPay_(activity, price, productName, orderID,gwPay, xoCallBack);
                            }

                            else
                            {   //渠道支付
                                XoSdk.this.onSdkPay_(activity, price, productName, orderID, gwPay, xoCallBack);
                            }
                        }
                    }
                    else {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PubUtils.closeProgressDialog();
                                xoCallBack.payResult(1, PayCallback.RESULT_FAIL, "订单创建失败，请重新支付。", orderID.replace("ZZ", ""), "alipay");
                                Toast.makeText(activity, "订单创建失败，请重新支付。", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside touch. A click without confirm leaves it
     * open and sends no result.
     */
    public void TS_Dialog(final XoCallBack xoCallBack, final String orderid)
    {
        mActivity.runOnUiThread(new Runnable()
        {

            public void run()
            {
                PayTsDialog ptDialog = new PayTsDialog(mActivity, PubUtils.getIdentifier(mActivity, "exitdialog",
                        "style"), new PayTsDialog.OnCloseListener()
                {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm)
                    {
                        if (confirm)
                        {
                            xoCallBack.payResult(1, PayCallback.RESULT_FAIL, "游客登录，无法支付。", orderid, "alipay");
                            dialog.dismiss();
                        }
                    }
                });
                ptDialog.setTitle("提示");
                ptDialog.setCancelable(false);
                ptDialog.show();

            }
        });
    }



    //***********************************************************************//
    // TD API
    //***********************************************************************//
    public void doInitEvent()
    {
        if (!isInit())
        {
            return;
        }
    }

    public void doRegisterEvent(String accountid, String serverid, String channel, String roleid)
    {
        if (!isInit())
        {
            return;
        }
        // Posted on every call; only the TD registration below is limited to the first stored
        // account.
        JallatroPlatform.getInstance(mActivity).postregister(accountid, serverid, channel, roleid);
        XLog.v("reg = " + accountid + "===accountid_io=" + getStringValue("accountid_io"));
        // The TD register event and the "accountid_io" save happen only while "accountid_io" is
        // unset or empty, so the event is sent once.
        if ((getStringValue("accountid_io") == null) || ("".equals(getStringValue("accountid_io"))))
        {
            xoTD.onRegister(accountid);
            setStringValue("accountid_io", accountid);
        }
    }

    /**
     * Needs the account id saved by a login callback; without it a toast is shown and nothing is
     * stored or posted. Role and server ids are saved before posting, so later payment checks and
     * recharge reports use them.
     */
    public void onLogin(String level, String serverid, String roleid)
    {
        if (!isInit())
        {
            return;
        }
        String accountid = get_accountid();
        if (PubUtils.isEmpty(accountid))
        {
            XLog.v("accountid----获取失败！");
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(mActivity, "onLogin 参数不对.", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        set_roleid(roleid);
        set_serverid(serverid);

        JallatroPlatform.getInstance(mActivity).postlogin(accountid, serverid, PubUtils.getAppID(mActivity), level, roleid);

        xoTD.onLogin(accountid);
        XLog.v("accountid=" + accountid + "--serverid--" + serverid);
    }

    /**
     * The empty check applies to the role id. The account id comes from the last login, and the
     * app ID is sent as the registration channel before the TD account is set with the role name.
     */
    public void setAccount(String _roleid, String roleidName, String serverid)
    {
        if (!isInit())
        {
            return;
        }
        if (PubUtils.isEmpty(_roleid))
        {
            XLog.v("accountid----获取失败！");
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(mActivity, "setAccount 参数不对.", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        set_roleid(_roleid);
        set_serverid(serverid);
        String accountid = get_accountid();
        doRegisterEvent(accountid, serverid,
                PubUtils.getAppID(mActivity), _roleid);
        xoTD.setAccount(accountid, roleidName, serverid);
    }


    /**
     * Static, so it depends on the static xoTD set during init; goodid is sent as the item id.
     */
    public static void doRechargeEvent(String orderId, String payType, String amt, String goodid)
    {
        if (!isInit())
        {
            return;
        }
        //上报充值请求（充值前请求，充值金额，充值渠道等）
        double pMoney = Double.parseDouble(amt) / 100.0D;
        xoTD.onChargeRequest(orderId, goodid, pMoney, "CNY", Double.parseDouble(amt), payType);
    }

    public void doRechargeSuccessEvent()
    {

        // The goods name is sent twice, as the gold value and as the goods name.
        String gold = get_goodname();
        String accountid = get_accountid();
        if (PubUtils.isEmpty(accountid))
        {
            XLog.v("accountid----获取失败！");
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(mActivity, "参数不对,数据未提交成功.请检查账号信息。", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // Converts the cent amount to a decimal string, e.g. get_amt() "600" becomes "6.0". XoTD
        // receives the raw "600" and XoTrackingIO divides it itself.
        JallatroPlatform.getInstance(mActivity).postRecharge(accountid,
                get_serverid(),
                PubUtils.getAppID(mActivity),
                String.valueOf(Double.parseDouble(get_amt()) / 100.0D),
                gold,
                get_goodid(), get_goodname(),
                get_testflag(), "1", get_orderid(), get_roleid(), get_payType(), "3");

        xoTD.onChargeSuccess(accountid, get_orderid(), get_amt(), "CNY", get_payType());
    }


    /**
     * Needs only a Context: replaces dbHelper and posts a device-init event, without touching the
     * singleton.
     */
    public static void DeviceInit(Context _activity)
    {
        xoSdkInit(_activity);
        JallatroPlatform.postDeviceInit(_activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 0 is forwarded to Payment; other results are ignored here.
        if (requestCode == 0)
        {
            Payment.payAcResult(requestCode, resultCode, data);
        }
    }

    public static void onPause(Activity _activity)
    {
        if (!isInit())
        {
            return;
        }
        // Pause and resume both forward to TalkingData first and then replay stored platform
        // records.
        xoTD.onPause(_activity);
        try
        {
            updateJallatroPlatform(_activity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void onResume(Activity _activity)
    {
        if (!isInit())
        {
            return;
        }
        xoTD.onResume(_activity);
        try
        {
            updateJallatroPlatform(_activity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //***********************************************************************//
    //				here for just get or set value
    //***********************************************************************//
    private String xoAPPKey;

    public void setXoAppKey(String appkey)
    {
        this.xoAPPKey = appkey;
    }

    private String getXoAppKey()
    {
        return xoAPPKey;
    }

    public void set_Debug(boolean isShowLog)
    {
        XLog.setDebug(isShowLog);
        Payment.setMode(isShowLog);
        // The test flag is set in a UI-thread post, so it may not be updated yet when this method
        // returns. Debug stores "0" and shows a long toast; otherwise "1" is stored.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (isShowLog)
                {
                    set_testflag("0");
                    Toast.makeText(mActivity, "提醒：当前SDK处于DeBug模式。", Toast.LENGTH_LONG).show();

                }
                else
                {
                    set_testflag("1");
                }
            }
        });

    }

    //*************SHARE ENCAPSULATION********//
    private SharedPreferences sf;

    public void setStringValue(String key, String value)
    {
        if (this.sf != null)
        {
            // commit writes synchronously, so doRegisterEvent sees the saved id on its next call.
            this.sf.edit().putString(key, value).commit();
        }
    }

    public String getStringValue(String key)
    {
        // A missing key and missing preferences both return an empty string.
        return this.sf == null ? "" : this.sf.getString(key, "");
    }

    /**
     * True once any activity has been bound, whether or not an app key was found.
     */
    public static boolean isInit()
    {
        return mActivity != null;
    }
}
