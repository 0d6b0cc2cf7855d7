/*
 * Runs payment requests for a host Activity through a singleton that getInstance creates on its
 * first call. Creation of the Alipay and two WeiXin channel objects is posted to the calling
 * thread's Handler. pay() shows a chooser dialog whose buttons route to payByAlipay, payByWeiXin
 * or payByGWWeiXin according to buy_Type. Those three methods share the last accepted product
 * code, amount and time, and report repeats that arrive too soon through the PayCallback instead
 * of calling the channel. Results of launched activities are forwarded through payAcResult.
 */
package com.jallatro.pay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatro.pay.alipay.Alipay;
import com.jallatro.pay.gwweixin.Constant;
import com.jallatro.pay.gwweixin.ui.PayWXInit;
import com.jallatro.pay.util.CheckPayOrderId;
import com.jallatro.pay.util.PubUtils;
import com.jallatro.pay.util.update.UpdateGame;
import com.jallatro.pay.weixin.IPayNowWeiXin;
import com.brivalin.comm.XoSdk;

public class Payment {

	public static final String version = "2.0.4";
	private static final String TAG = "XOPayment";
	/**
	 * Set by each pay() call; chooseResult needs a prior pay() to have stored it.
	 */
	public static PayCallback choosepayCallback;
	public static Payment instance;
	public static APay gwweiXinInstance;
	public static Constant config;
	public Activity activity;
	public APay alipayInstance;
	/**
	 * Picks which WeiXin channel the chooser uses; starts as XoSdk.gwPay and is replaced by every
	 * pay() call.
	 */
	static String buy_Type = XoSdk.gwPay;
	public static APay weiXinInstance;
	String product_Name;
	/**
	 * Time of the last accepted request. Starting at 0 makes the first request's elapsed time far
	 * above both intervals, so it passes the time checks.
	 */
	private long payTimes = 0L;
	private long payTimeInterval30s = 1000L;
	private String payTimeInterval30sShow = "1秒";
	/**
	 * Product code and amount of the last accepted request, compared with each new request to tell
	 * a repeat from a different purchase.
	 */
	private String payCode = "";
	public ProgressDialog mpDialog;
	private float payRmb = 0f;
	private long payTimeInterval5s = 1000L;
	private String payTimeInterval5sShow = "1秒";

	private static String uid = null;
	private static boolean isDeBug = false;
	public static String wxType = null;
	public static String wxHywType = null;
	public static String gwType = null;
	public static int ydMMSupport = -1;
	public static int ydMGSupport = -1;
	public static int ltSupport = -1;
	public static int dxSupport = -1;
	public static int otherAlipaySupport = -1;
	public static int otherWXSupport = -1;
	public static int ydMMState = -1;
	public static int ydMGState = -1;
	public static int ltState = -1;
	public static int dxState = -1;
	public static int otherAlipayState = -1;
	public static int otherState = -1;
	public static int internetType = 9;

	private Payment() {

	}

	/**
	 * Only the first call stores ac and runs init; later calls return the same object, whose
	 * activity pay() replaces. Errors from init are printed and the instance is returned anyway.
	 */
	public static Payment getInstance(Activity ac) {
		if (instance == null) {
			System.out.println(TAG + "null instance...version:" + version);
			instance = new Payment();
			instance.activity = ac;
			
			try {
				instance.init();
			} catch (Exception e) {
				System.out.println(TAG + "config init error");
				e.printStackTrace();
			}

		}
		return instance;
	}

	private void init() {
		// new Handler() binds to the calling thread's Looper, so getInstance needs a thread that
		// has one. The channels exist only after the posted runnable runs; a payBy call before
		// that reports RESULT_FAIL.
		new Handler().post(new Runnable() {

			@Override
			public void run() {

				System.out.println(TAG + "init instance imsi :"
						+ PubUtils.getIMSI(activity) + ",simcardReady"
						+ PubUtils.simCardReady(activity));
				initAlipay();
				initWeiXin();
			}
		});
		getSupportBuy();
	}

	public void getSupportBuy() {
		 	
		otherAlipaySupport = 0;
		otherWXSupport = 0;
		new UpdateGame(activity);

	}

	public void initAlipay() {
		if (alipayInstance == null)
			alipayInstance = new Alipay(activity, instance);
	}

	public void initWeiXin() {
		// Each WeiXin object is created only if absent, so repeat calls keep the first ones, built
		// with the Activity current at that time.
		if (weiXinInstance == null)
			weiXinInstance = IPayNowWeiXin.getInstance(activity, instance);
		if (gwweiXinInstance == null) {
			gwweiXinInstance = PayWXInit.getInstance(activity, instance);
		}

	}

	/**
	 * 支付宝支付
	 * 
	 * @param payNumber
	 *            计费点（整型）
	 * @param rmb
	 *            人民币（单位分）
	 * @param codeType
	 *            商品名称
	 * @param xo
	 *            渠道号 可不传
	 */
	public void payByAlipay(int payNumber, float rmb, String codeType,
			String xo, String orderid, PayCallback payCallback) {
		// Both intervals default to 1000 ms. Example: code A at 5000 ms is accepted; A again at
		// 5400 ms fails the first check (400 < 1000); B at 5400 ms skips it, fails the second and
		// reaches the final else; A or B at 6200 ms is accepted. Because && binds tighter than ||,
		// a same-code, same-amount request that reaches the second check is always accepted there.
		long nowTimes = System.currentTimeMillis();
		if (alipayInstance == null) {
			payCallback.payResult(payNumber, PayCallback.RESULT_FAIL,
					"计费对象获取失败！", System.currentTimeMillis() + "", "null");
		} else if (payCode.equals(codeType) && payRmb == rmb
				&& (nowTimes - payTimes) < payTimeInterval30s) {
			payCallback.payResult(payNumber,
					PayCallback.RESULT_FAIL_TIMEINTERVAL, "计费失败,时间间隔小于"
							+ payTimeInterval30sShow + "！",
					System.currentTimeMillis() + "", "null");
		} else if (payCode.equals(codeType) && payRmb == rmb
				|| (nowTimes - payTimes) >= payTimeInterval5s) {
			// xo must not be null; an empty one becomes the app id.
			if (xo.equals("")) {
				xo = PubUtils.getAppID(activity);
			}
			// State is updated before the channel call, so the interval checks count this request
			// even if the channel later fails it.
			payCode = codeType;
			payRmb = rmb;
			updatePayTimes(nowTimes);
			alipayInstance.pay(payNumber, rmb, codeType, xo,
					PubUtils.getAppID(activity), orderid, payCallback);
		} else {
			payCallback.payResult(payNumber,
					PayCallback.RESULT_FAIL_TIMEINTERVAL, "计费失败,时间间隔小于"
							+ payTimeInterval5sShow + "！",
					System.currentTimeMillis() + "", "null");
		}
	}

	/**
	 * 微信支付
	 * 
	 * @param payNumber
	 *            计费点（整型）
	 * @param rmb
	 *            人民币（单位分）
	 * @param codeType
	 *            商品名称
	 * @param xo
	 *            渠道号 可不传
	 */
	public void payByWeiXin(int payNumber, float rmb, String codeType,
			String xo, String orderid, PayCallback payCallback) {
		// Same checks and shared state as payByAlipay, so a recent request on any channel limits
		// this one; it also shows a progress dialog before handing off, which this method does not
		// close.
		long nowTimes = System.currentTimeMillis();
		if (weiXinInstance == null) {
			payCallback.payResult(payNumber, PayCallback.RESULT_FAIL,
					"计费对象获取失败！", System.currentTimeMillis() + "", "null");
		} else if (payCode.equals(codeType) && payRmb == rmb
				&& (nowTimes - payTimes) < payTimeInterval30s) {
			payCallback.payResult(payNumber,
					PayCallback.RESULT_FAIL_TIMEINTERVAL, "计费失败,时间间隔小于"
							+ payTimeInterval30sShow + "！",
					System.currentTimeMillis() + "", "null");
		} else if (payCode.equals(codeType) && payRmb == rmb
				|| (nowTimes - payTimes) >= payTimeInterval5s) {
			if (xo.equals("")) {
				xo = PubUtils.getAppID(activity);
			}
			payCode = codeType;
			payRmb = rmb;
			updatePayTimes(nowTimes);
			PubUtils.showProcessDialog(activity, "支付请求中...");
			weiXinInstance.pay(payNumber, rmb, codeType, xo,
					PubUtils.getAppID(activity), orderid, payCallback);
		} else {
			payCallback.payResult(payNumber,
					PayCallback.RESULT_FAIL_TIMEINTERVAL, "计费失败,时间间隔小于"
							+ payTimeInterval5sShow + "！",
					System.currentTimeMillis() + "", "null");
		}
	}

	/**
	 * 微信支付
	 * 
	 * @param payNumber
	 *            计费点（整型）
	 * @param rmb
	 *            人民币（单位分）
	 * @param codeType
	 *            商品名称
	 * @param xo
	 *            渠道号 可不传
	 */
	public void payByGWWeiXin(int payNumber, float rmb, String codeType,
			String xo, String orderid, PayCallback payCallback) {
		// Same flow as payByAlipay, routed to the static gwweiXinInstance without a progress
		// dialog.
		long nowTimes = System.currentTimeMillis();
		if (gwweiXinInstance == null) {
			payCallback.payResult(payNumber, PayCallback.RESULT_FAIL,
					"计费对象获取失败！", System.currentTimeMillis() + "", "null");
		} else if (payCode.equals(codeType) && payRmb == rmb
				&& (nowTimes - payTimes) < payTimeInterval30s) {
			payCallback.payResult(payNumber,
					PayCallback.RESULT_FAIL_TIMEINTERVAL, "计费失败,时间间隔小于"
							+ payTimeInterval30sShow + "！",
					System.currentTimeMillis() + "", "null");
		} else if (payCode.equals(codeType) && payRmb == rmb
				|| (nowTimes - payTimes) >= payTimeInterval5s) {
			if (xo.equals("")) {
				xo = PubUtils.getAppID(activity);
			}
			payCode = codeType;
			payRmb = rmb;
			updatePayTimes(nowTimes);
			gwweiXinInstance.pay(payNumber, rmb, codeType, xo,
					PubUtils.getAppID(activity), orderid, payCallback);
		} else {
			payCallback.payResult(payNumber,
					PayCallback.RESULT_FAIL_TIMEINTERVAL, "计费失败,时间间隔小于"
							+ payTimeInterval5sShow + "！",
					System.currentTimeMillis() + "", "null");
		}
	}

	/**
	 * Order ids longer than 95 characters or empty are rejected with RESULT_FAIL before any dialog
	 * is shown. The chooser is shown on maActivity, which becomes the singleton's Activity.
	 */
	public void pay(final Activity maActivity, final int price,
			final String productName, final String orderid, final String payType,
			final PayCallback payCallback) {
		// These fields are overwritten before the order id is checked, so even a rejected call
		// changes the Activity, callback and buy_Type used later.
		activity = maActivity;
		product_Name = productName;
		choosepayCallback = payCallback;
		buy_Type = payType;
		Log.v("hc", "buy_Type==" + buy_Type);
			if (product_Name == null || product_Name.equals("")) {
				product_Name = "产品";
			}

			// A null orderid throws here. A rejection reports payCode 1, with the order id and
			// "pay" in the two transaction-id slots.
			if (orderid.length() > 95 || "".equals(orderid)) {
				payCallback.payResult(1, PayCallback.RESULT_FAIL, "订单号异常",
						orderid, "pay");
				return;
			}
			// The chooser is built on the UI thread. The defaulted product_Name becomes its
			// codeType, while the raw productName is what it displays. setCancelable(false) stops
			// back from closing it.
			activity
			.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					PayChooseDialog mPayChooseDialog = new PayChooseDialog(
							activity, PubUtils.getAppID(maActivity),
							product_Name, productName, price, true,
							true, false, payCallback, orderid);
					mPayChooseDialog.setCancelable(false);
					mPayChooseDialog.show();
				}
			});
	}


	/**
	 * Reports a generic failure to the callback stored by the last pay().
	 */
	public static void chooseResult() {

		choosepayCallback.payResult(1, PayCallback.RESULT_FAIL, "失败",
				System.currentTimeMillis() + "", "choose");
	}

	/**
	 * 充值选择框
	 */
	static class PayChooseDialog extends Dialog {

		/**
		 * product_P is the amount charged and shown; product_P_Y keeps the caller's price only
		 * when an override applies.
		 */
		int product_P_Y, payNumber;
		LinearLayout wxLayout, aliLayout;
		ImageView xo_buy_close;
		Context aContext;
		TextView productName, productPrice;
		int product_P;
		String product_N, orderid_, codeType, xo;
		PayCallback payCallback;

		public PayChooseDialog(Context context, String appId,
				String codeType, String productName, int productPrice,
				boolean WX, boolean ALIPAY, boolean SMSPAY,
				PayCallback payCallback, String orderid) {
			super(context, PubUtils.getIdentifier(context, "FullScreenDialog",
					"style"));
			aContext = context;
			product_N = productName;
			// A non-empty price string in CheckPayOrderId replaces the caller's price: caller 1000
			// with override "600" charges 600 and shows both. A non-numeric override makes
			// Integer.valueOf throw.
			if ("".equals(CheckPayOrderId.getInstance().price)) {
			product_P = productPrice;
			} else {
				product_P_Y = productPrice;
				product_P = Integer
						.valueOf(CheckPayOrderId.getInstance().price);
			}
			this.payCallback = payCallback;
			this.codeType = codeType;
			xo = appId;
			orderid_ = orderid;

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			if (PubUtils.isScreenChange(aContext)) {
				setContentView(PubUtils.getIdentifier(aContext,
						"pay_choose_dialog_l", "layout"));

			} else {
				setContentView(PubUtils.getIdentifier(aContext,
						"pay_choose_dialog_p", "layout"));

			}


			wxLayout = (LinearLayout) findViewById(PubUtils.getIdentifier(
					aContext, "weixin_button", "id"));
			aliLayout = (LinearLayout) findViewById(PubUtils.getIdentifier(
					aContext, "alipay_button", "id"));

			xo_buy_close = (ImageView) findViewById(PubUtils.getIdentifier(
					aContext, "xo_buy_close", "id"));

			productName = (TextView) findViewById(PubUtils.getIdentifier(
					aContext, "productN", "id"));
			productPrice = (TextView) findViewById(PubUtils.getIdentifier(
					aContext, "productP", "id"));

			if (!PubUtils.isEmpty(product_N)) {
				productName.setText("商品名称：" + product_N);
			}

			// The else belongs to the inner if, so nothing is written unless product_P > 0.
			// Amounts are divided by 100 for display, so 600 shows as 6.0.
			if (product_P > 0)
				if ("".equals(CheckPayOrderId.getInstance().price)) {
					productPrice.setText("商品金额：" + product_P / 100d + " 元");
				} else {
					productPrice.setText("商品金额：" + "限价" + product_P / 100d
							+ " 元" + "(原价" + product_P_Y / 100d + "元" + ")");
					productPrice.setTextColor(Color.parseColor("#FF0000"));
				}

			wxLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ipayNowPay selects payByWeiXin; gwPay and any other value go to
					// payByGWWeiXin.
					if (buy_Type.equals(XoSdk.ipayNowPay)) {
						instance.payByWeiXin(payNumber, product_P, codeType,
								xo, orderid_, payCallback);
					} else if (buy_Type.equals(XoSdk.gwPay)) {
						instance.payByGWWeiXin(payNumber, product_P, codeType,
								xo, orderid_, payCallback);
					} else {
						instance.payByGWWeiXin(payNumber, product_P, codeType,
								xo, orderid_, payCallback);
					}
					// The event is sent and the chooser closed whether or not the payBy call
					// accepted the request; its outcome arrives only through payCallback.
					XoSdk.doRechargeEvent(orderid_, "weixin", product_P
							+ "", codeType);
					dismiss();
				}

			});
			aliLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					instance.payByAlipay(payNumber, product_P, codeType, xo,
							orderid_, payCallback);
					XoSdk.doRechargeEvent(orderid_, "alipay", product_P
							+ "", codeType);
					dismiss();
				}
			});
			xo_buy_close
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							exitDialog();
						}
					});

		}
		
		/**
		 * On confirm the callback gets result code -2, which is not one of the PayCallback
		 * constants, and both dialogs close. On cancel only ExitDialog closes and the chooser
		 * stays open.
		 */
		public void exitDialog() {

			new ExitDialog(aContext, PubUtils.getIdentifier(aContext,
					"exitdialog", "style"),
					new ExitDialog.OnCloseListener() {

						@Override
						public void onClick(Dialog dialog, boolean confirm) {
							if (confirm) {
								payCallback.payResult(payNumber,
										-2, "取消支付", "",
										"xo");
								dialog.dismiss();
								dismiss();
							}
						}
					}).setTitle("提示").show();

		}
	}

	/**
	 * Shared by all three payBy methods; being public, it lets callers move the reference point of
	 * both interval checks.
	 */
	public void updatePayTimes(long times) {
		payTimes = times;
	}

	public static void setMode(boolean mode) {
		isDeBug = mode;
	}

	public static boolean getMode() {
		return isDeBug;
	}

	/**
	 * wxType is tested first and without the request code, so while it equals "weixin" the gw
	 * channel never gets a result. The gw branch also requires Constant.REQUESTCODE.
	 */
	public static void payAcResult(int requestCode, int resultCode, Intent data) {
		if (weiXinInstance != null && "weixin".equals(wxType)) {
			weiXinInstance.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == Constant.REQUESTCODE && gwweiXinInstance != null
				&& "weixin".equals(gwType)) {
			gwweiXinInstance.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Changes only the same-code, same-amount gap; the rejection message still uses
	 * payTimeInterval30sShow.
	 */
	public void setPayTimeInterval30s(long payTimeInterval30s) {
		this.payTimeInterval30s = payTimeInterval30s;
	}
	public void onDestroy() {
	}	
}
