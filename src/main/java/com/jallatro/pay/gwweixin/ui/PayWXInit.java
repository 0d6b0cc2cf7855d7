/*
 * Starts an H5 WeChat payment and turns the page's numeric result into a PayCallback report. pay()
 * stores the callback, number and order id in static fields, sets Payment.gwType and wxType, and
 * starts PayInterfaceActivity for a result with the order extras. That activity later posts a code
 * through MyHandler to onPayResult, which clears both markers and maps the code to a result and
 * message. Because the state is static, one payment is tracked at a time, and getInstance must run
 * before pay() so that act is set.
 */
package com.jallatro.pay.gwweixin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jallatro.pay.APay;
import com.jallatro.pay.PayCallback;
import com.jallatro.pay.Payment;
import com.jallatro.pay.gwweixin.Constant;
import com.jallatro.pay.util.PubUtils;

import java.lang.ref.WeakReference;

public class PayWXInit extends APay{
    /**
     * Replaced on every getInstance call; pay() uses it to start the activity, so a
     * constructor-only instance has no activity to start from.
     */
    private static Activity act = null;
    private static PayWXInit instance;

    private static final String buyType = "gweixin";
    /**
     * Static, so a second pay() overwrites the pending callback, number and order id before the
     * first result arrives.
     */
    private static PayCallback payCallback;
    private static int payNumber;
    private static String orderID;

    public PayWXInit(Activity act, Payment payment) {
        super(act, payment);
    }
    /**
     * The first call creates the instance; later calls keep it, with its original Payment, and
     * only update act.
     */
    public static PayWXInit getInstance(Activity act, Payment payment){
        PayWXInit.act=act;
        if(instance==null){
            instance=new PayWXInit(act, payment);
        }
        return instance;
    }

    @Override
    public void pay(int number,final float rmb,final String codeType, String xo, String appid, final String Cporderid, final PayCallback cb) {
        super.pay(number, rmb, codeType, xo, appid, Cporderid, cb);
        Payment.gwType = "weixin";
		payCallback=cb;
		payNumber=number;
		orderID=Cporderid;
        // The Intent is built and the activity started from a new thread, not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Payment.wxType=buyType;
                Intent intent = new Intent(act,PayInterfaceActivity.class);
                intent.putExtra("payUrl",Constant.H5_PAYINIT_URL);
                intent.putExtra(Constant.mhtOrderAmt,rmb);
                intent.putExtra(Constant.mhtOrderName,codeType);
                intent.putExtra(Constant.mhtOrderNo,Cporderid);
                intent.putExtra(Constant.gameid, PubUtils.getGameID(act));
                intent.putExtra(Constant.channelid, PubUtils.getAppID(act));
                intent.putExtra(Constant.user_ip, PubUtils.getNetIp());
                intent.putExtra(Constant.payType, "100");
                act.startActivityForResult(intent, Constant.REQUESTCODE);
            }
        }).start();
    }
    //h5支付返回参数
    public static void onPayResult(int requestCode, int code) {
        Payment.gwType="";
        Log.v("hc","opr:"+Payment.gwType);
        if (requestCode == Constant.REQUESTCODE) {
            Payment.wxType=null;
            if(code == 1){
                payCallback.payResult(payNumber, PayCallback.RESULT_SUCCESS, "支付成功",orderID,buyType);
            }else if(code == 0){
                payCallback.payResult(payNumber, PayCallback.RESULT_FAIL, "处理中",orderID,buyType);
            }else if(code == -1){
                payCallback.payResult(payNumber, PayCallback.RESULT_FAIL, "支付失败",orderID,buyType);
            }else if(code == -2){
                payCallback.payResult(payNumber, PayCallback.RESULT_FAIL, "支付未完成",orderID,buyType);
            }else{
                payCallback.payResult(payNumber, PayCallback.RESULT_FAIL, "支付未完成2",orderID,buyType);
            }
        }
    }
    /**
     * Forwards only while the activity is still referenced. A bundle without a key reads as 0, so
     * a message without requestCode is ignored by onPayResult.
     */
    public static class MyHandler extends Handler {

        private WeakReference<PayInterfaceActivity> mActivity;

        public MyHandler(PayInterfaceActivity activity) {
            this.mActivity = new WeakReference<PayInterfaceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // 读取消息中的code和requestCode
            PayInterfaceActivity activity = mActivity.get();
            if(activity != null){
                Bundle b = msg.getData();
                int requestCode = b.getInt("requestCode");
                int code = b.getInt("code");
                onPayResult(requestCode, code);
            }
        }
    }

}
