/*
 * Creates an Alipay payment in two background steps and reports the outcome through the caller's
 * PayCallback. pay() records the callback, purchase number and derived order id in fields, then
 * sends the order parameters to SERVER_URL on a one-thread executor. A reply other than "fail" is
 * treated as the signed order string and passed to gotoPay, which runs the SDK's blocking payV2 on
 * its own thread. The SDK result map is then posted to mHandler, which turns the result status
 * into a success or failure callback.
 */
package com.jallatro.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jallatro.pay.APay;
import com.jallatro.pay.PayCallback;
import com.jallatro.pay.Payment;
import com.jallatro.pay.util.PubUtils;
import com.brivalin.comm.XLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class Alipay extends APay {

	private String subject;
	/**
	 * What code gotoPay tags the SDK result with; mHandler treats any other message code as a
	 * plain failure.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;

	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that constructs this
	 * Alipay and runs callbacks there. It reads payNumber and buy_Orderid when the message is
	 * handled, so they reflect the latest pay() call.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					// 支付状态变更为  付款成功
					payCallback.payResult(payNumber, PayCallback.RESULT_SUCCESS, "支付成功",buy_Orderid,buyType);
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					payCallback.payResult(payNumber, PayCallback.RESULT_FAIL, "支付结果确认中",buy_Orderid,buyType);
				}
				break;
			}
			default:
				 // Reached for any message code other than SDK_PAY_FLAG.
				 payCallback.payResult(payNumber, PayCallback.RESULT_FAIL, "支付失败",buy_Orderid,buyType);
				break;
			}
		};
	};

	private static final String buyType="alipay";
	float buyRmb;
	private String Cporderid;
	PayCallback payCallback;
	int payNumber;
	private static final String TAG="XOPayment:Alipay";
	/**
	 * Order-creation endpoint; pay() sends its parameters to it with PubUtils.doGet and expects
	 * the order string back as the response.
	 */
	private final String SERVER_URL="http://pay.gamepay.example/PayServer/HgwlH5Alipay/hgalipayOrder.do"; 

    /**
     * Null until the first pay(); each call overwrites it with getOutTradeNo()'s result.
     */
    String buy_Orderid = null;
	public Alipay(Activity act, Payment payment) {
		super(act, payment);
	}

		
	@Override
	public void pay( int number,float rmb, String codeType,String xo,String appid,String Cporderid, PayCallback pc) {
		// These fields must be set before getOutTradeNo() runs, because it reads Cporderid, and
		// the handler and worker read the rest later.
		this.payCallback=pc;
		this.payNumber=number;
		this.buyRmb=rmb;
		this.Cporderid=Cporderid;
		super.pay(payNumber, rmb, codeType, xo, appid, Cporderid,payCallback);
		//生成平台订单
		 buy_Orderid = getOutTradeNo();
		 final HashMap<String, String> _params = new HashMap<String, String>();
		
		if(TextUtils.isEmpty(rmb+"")){
			payCallback.payResult(payNumber, PayCallback.RESULT_FAIL, "金额不对",buy_Orderid,buyType);
		}else{

			try {
				// The subject is URL-encoded twice, e.g. "a b" becomes "a+b" and then "a%2Bb". If
				// encoding throws, "body" is simply omitted and the request still goes out.
				_params.put("body", URLEncoder.encode(URLEncoder.encode(codeType,"UTF-8"), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			_params.put("outTradeNo", buy_Orderid);
			// Plain float text, e.g. 6.0f is sent as "6.0".
			_params.put("totalAmount", rmb+"");
			_params.put("channelid", PubUtils.getAppID(context));
			_params.put("gameid", PubUtils.getGameID(context));
			_params.put("versionCode",PubUtils.getVersionCode(context));
			_params.put("sdkVersion", "2");//sdk版本号
			// shutdown() right after execute() lets the one submitted task finish and then ends
			// the pool's thread.
			ScheduledExecutorService threadPool = Executors.newScheduledThreadPool(1);
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					XLog.v("--->下单地址："+_params+"-----");
					String url = PubUtils.doGet(context, _params, SERVER_URL);
					// The literal "fail" marks a failed request; any other text is handed to the
					// SDK unchecked.
					if(!"fail".equals(url)){
						// 返回订单字符串
						gotoPay(url);
					}else{
						// This failure callback runs on the executor thread, not on mHandler's
						// thread like the SDK results.
						payCallback.payResult(payNumber, PayCallback.RESULT_FAIL, "订单创建失败",buy_Orderid,buyType);
					}

				}
			});
			threadPool.shutdown();
		}
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	private void gotoPay(final String orderInfo) {
		// payV2 blocks until the user leaves the cashier, so it runs on a fresh thread; the result
		// goes back through mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
            PayTask alipay = new PayTask(context);
				// 调用支付接口，获取支付结果
            XLog.v(orderInfo);
            Map<String,String> result = alipay.payV2(orderInfo, true);

				XLog.v(result.toString());
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		// Toast needs a thread with a Looper, so call this from the UI thread.
		PayTask payTask = new PayTask(context);
		String version = payTask.getVersion();
		Toast.makeText(context, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号
	 * 
	 */
	String getOutTradeNo() {
		// In the mode Payment.getMode() reports as true, "ZZ" is appended, e.g. "A100" becomes
		// "A100ZZ"; otherwise the caller's id is used unchanged. The value is also kept in
		// payOutTradeNo.
		if(Payment.getMode()){
			payOutTradeNo=Cporderid+"ZZ";
		}else{
			payOutTradeNo=Cporderid;
		}
		return  payOutTradeNo;
	}
	String payOutTradeNo;

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
