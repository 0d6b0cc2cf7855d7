/*
 * Runs a WeChat payment through the iPayNow plugin. pay stores the order details and resets the
 * pre-sign message defaults, then goToPay checks connectivity, shows a spinner, fills in the order
 * fields and posts the encoded message on a GetMessage background task. The task joins the server
 * reply to the pre-sign string and hands it to the plugin, and the result delivered to
 * onActivityResult is mapped onto the PayCallback. The activity, dialog, plugin and pre-sign
 * string are static and shared with the nested task, so getInstance must run before any payment.
 */
package com.jallatro.pay.weixin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Toast;

import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.utils.MerchantTools;
import com.ipaynow.wechatpay.plugin.utils.PreSignMessageUtil;
import com.jallatro.pay.APay;
import com.jallatro.pay.PayCallback;
import com.jallatro.pay.Payment;
import com.jallatro.pay.util.PubUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 雨燕微信支付
 * **/
public class IPayNowWeiXin extends APay{
	/**
	 * Created lazily by getInstance and shared by every caller, with no locking.
	 */
	public static IPayNowWeiXin instance;
	/**
	 * Reassigned on every getInstance call, and read by goToPay and GetMessage for dialogs and for
	 * plugin results.
	 */
	private static Activity act = null;
	private static ProgressDialog progressDialog = null;
	private static WechatPayPlugin weChatPlugin;
	private static final String GETORDERMESSAGE_URL = "http://pay.example/PayServer/NowWXpay/hgIpaynowSignService.do";
	/**
	 * GetMessage prepends this to the server reply, so it must be set before the task starts.
	 */
	private static String preSignStr = null;
	private PreSignMessageUtil preSign = new PreSignMessageUtil();
	private String pName;
	private String buyType = "weixin";
	int payNumber;// 计费点code
	int payRMB;// 计费点金额
	String payCodeType;// 计费点名称
	String payXo;
	String Cporderid;
	PayCallback payCallback;
	String orderID;

	public IPayNowWeiXin(Activity activity,Payment payment) {
		super(activity,payment);
		prePayMessage();
		weChatPlugin = WechatPayPlugin.getInstance().init(activity);
	}
	
	/**
	 * Even when the instance already exists, the activity is refreshed each time, while the
	 * payment passed on later calls is ignored.
	 */
	public static IPayNowWeiXin getInstance(Activity activity,Payment paymentInstance) {
		act = activity;
		if (instance == null) {
			instance = new IPayNowWeiXin(activity,paymentInstance);
		}
		return instance;
	}
	
	@Override
	public void pay(int payNumber, float payRMB, String payCodeType, String payChannel, String appid,String Cporderid, PayCallback payCallback) {
		this.payCallback = payCallback;
		this.payNumber = payNumber;
		// The cast truncates toward zero, so 6.9 becomes 6 and is later sent as "6".
		this.payRMB = (int) payRMB;
		this.payCodeType = payCodeType;
		this.payXo = payChannel;
		this.Cporderid = Cporderid;
		// This also resets mhtReserved to the order id assigned just above. The name and amount
		// defaults are overwritten again in goToPay.
		prePayMessage();// 每单重设开始时间
		super.pay(payNumber, payRMB, payCodeType, payChannel, appid, Cporderid, payCallback);
		pName = payCodeType;
		Payment.wxType = "weixin";
		orderID = Cporderid;
		preSign.mhtOrderNo = orderID;
		goToPay("13", pName, this.payRMB + "");
	}
	
	/** 进行支付购买 **/
	private void goToPay(String flag, String productName, String payRmb) {
		// 进度
		ConnectivityManager cwjManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// With no connected network nothing is posted. Either dialog button first reports
		// RESULT_FAIL, then opens the wireless settings or shows a toast.
		if (info != null && info.isConnected()) {
			progressDialog = new ProgressDialog(act);
			progressDialog.setTitle("进度提示");
			progressDialog.setMessage("支付安全环境扫描");
			// Because it cannot be cancelled, the spinner stays until GetMessage.onPostExecute
			// dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			preSign.payChannelType = flag;// 13微信。
			preSign.mhtOrderName = productName;
			preSign.mhtOrderAmt = payRmb;
			
			// When Payment.getMode is true, "ZZ" is appended, so order A1 is sent as A1ZZ.
			if (Payment.getMode()) {
				preSign.mhtReserved = Cporderid + "ZZ";
			}else {
				preSign.mhtReserved = Cporderid;
			}	
			preSignStr = preSign.generatePreSignMessage();
			GetMessage task = new GetMessage();
			// The whole pre-sign string is URL-encoded and sent as the paydata form field.
			task.execute("paydata=" + MerchantTools.urlEncode(preSignStr));
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
			alertDialog.setTitle("网络状态");
			alertDialog.setMessage("没有可用网络,是否进入设置面板");
			alertDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					payCallback.payResult(payNumber, PayCallback.RESULT_FAIL, "支付失败：", orderID, buyType);
					act.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			});
			alertDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					payCallback.payResult(payNumber, PayCallback.RESULT_FAIL, "支付失败：", orderID, buyType);
					Toast.makeText(act, "联网失败", Toast.LENGTH_SHORT).show();

				}
			});
			alertDialog.create().show();
		}
	}

	/**支付初始化数据**/
	private void prePayMessage() {
		preSign.appId = "YOUR_IPAYNOW_APP_ID";
		preSign.mhtOrderName = "支付样例-手机版";
		preSign.mhtOrderType = "01";// 不要改
		preSign.mhtCurrencyType = "156";// 不要改
		preSign.mhtOrderAmt = "10";
		preSign.mhtOrderDetail = "支付中心";
		preSign.mhtOrderTimeOut = "3600";// 不要改
		// 获取当前系统的时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		preSign.mhtOrderStartTime = formatter.format(new Date());
		preSign.notifyUrl = "http://pay.example/PayServer/NowWXpay/hgNowpayWX.do";
		preSign.mhtCharset = "UTF-8";
		preSign.mhtReserved = Cporderid;
		PubUtils.getAppID(context);
	}

	/**回调
	 * 微信通道
	 * **/
	 @Override
	public void onActivityResult(int requestcode, int resultCode, Intent data) {
		// Null data produces no callback. Codes 00, 02, 01 and 03 map to success, cancel, fail and
		// fail, and any other code reports nothing.
		if (data != null) {
			Payment.wxType = null;
			String respCode = data.getExtras().getString("respCode");
			String respMsg = data.getExtras().getString("respMsg");
			if (respCode.equals("00")) {
				payCallback.payResult(payNumber, PayCallback.RESULT_SUCCESS, "支付成功", orderID, buyType);
			}
			if (respCode.equals("02")) {
				payCallback.payResult(payNumber, PayCallback.RESULT_CANCEL, "支付取消", orderID, buyType);
			}
			if (respCode.equals("01")) {
				payCallback.payResult(payNumber, PayCallback.RESULT_FAIL, "支付失败：" + respMsg, orderID, buyType);
			}
			if (respCode.equals("03")) {
				payCallback.payResult(payNumber, PayCallback.RESULT_FAIL, "支付失败：" + respMsg, orderID, buyType);
			}
		}

	}
	 
	 /**
	  * weChatPlugin is set only in the constructor, so an instance must have been built before
	  * this is called.
	  */
	 public static void onDestroy() {
		 weChatPlugin.onActivityDestroy();
	 }
	 
	 /**
	  * Being static, it reaches the outer class only through its static fields.
	  */
	 public static class GetMessage extends AsyncTask<String, Integer, String> {

			// 后台处理部分
			@Override
			protected String doInBackground(String... params) {
				// 获取预支付交易标识
				String msg = HttpUtil.post(IPayNowWeiXin.GETORDERMESSAGE_URL, params[0]);
				// The two parts are joined with "&", so "a=1" and "sign=x" give "a=1&sign=x".
				return IPayNowWeiXin.preSignStr + "&" + msg;
			}

			// result 为 doInBackground 的返回值
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				// The combined string goes to the plugin, with the current act as the activity
				// that receives the result.
				weChatPlugin.setCallResultActivity(IPayNowWeiXin.act).pay(result);
			}

		}
}
