/*
 * Hosts the H5 payment page for one order and sends a numeric result back to PayWXInit. onCreate
 * turns the order extras into a query string on payUrl and loads it in a hidden WebView.
 * Wallet-scheme links from the page are opened in external apps. Resume parity drives the flow:
 * the first resume starts a 10 second timer that shows the page, and the next resume, after
 * returning from the wallet, queries the order after 3 seconds. H5Handler turns that reply into a
 * code, and setPayResult posts it through PayWXInit.MyHandler and finishes.
 */
package com.jallatro.pay.gwweixin.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jallatro.pay.gwweixin.Constant;
import com.jallatro.pay.gwweixin.bean.PayResultInfo;
import com.jallatro.pay.gwweixin.util.HttpUtil;
import com.jallatro.pay.gwweixin.util.LogUtil;
import com.jallatro.pay.util.PubUtils;
import com.brivalin.comm.XLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class PayInterfaceActivity extends Activity{

	/**
	 * Counts onResume calls; odd counts (1, 3, ...) arm the reveal timer and even counts (2, 4,
	 * ...) start the order query.
	 */
	protected int mFlag=0;
	/**
	 * One shared dialog reference; showProgressDialog overwrites it, so hideProgressDialog only
	 * dismisses the most recently shown one.
	 */
	public  ProgressDialog mProgressDialog;
	protected DialogInterface.OnCancelListener mCanListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dlg) {
			dlg.dismiss();
		}
	};

	//支付接口请求地址
	private String payUrl;
	private WebView mWebView;
	private String mhtOrderName;
	private String mhtOrderNo;
	private String gameid;
	private String channelid;
	private String user_ip;
	private String payType;

	/**
	 * Reveal timer, created on odd resumes and cancelled and cleared in onPause.
	 */
	private Timer mTimer;

	private H5Handler mH5Handler;
	/**
	 * Stays 0.0 when the extra is absent.
	 */
	private float mhtOrderAmt;
    private PayWXInit.MyHandler payHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Every extra is optional; a missing string stays null and is concatenated into the URL as
		// "null".
		if (intent != null) {
			if (intent.hasExtra("payUrl")) {
				payUrl = intent.getStringExtra("payUrl");
			}
			if (intent.hasExtra(Constant.mhtOrderAmt)) {
				mhtOrderAmt = intent.getFloatExtra(Constant.mhtOrderAmt,0.0f);
				XLog.v("---"+Constant.mhtOrderAmt+":"+mhtOrderAmt+"--");
			}
			if (intent.hasExtra(Constant.mhtOrderName)) {
				mhtOrderName = intent.getStringExtra(Constant.mhtOrderName);
				XLog.v("---"+Constant.mhtOrderName+"："+mhtOrderName+"--");
			}
			if (intent.hasExtra(Constant.mhtOrderNo)) {
				mhtOrderNo = intent.getStringExtra(Constant.mhtOrderNo);
				XLog.v("---"+Constant.mhtOrderNo+"："+mhtOrderNo+"--");
			}
			if (intent.hasExtra(Constant.gameid)) {
				gameid = intent.getStringExtra(Constant.gameid);
				XLog.v("---"+Constant.gameid+"："+gameid+"--");
			}
			if (intent.hasExtra(Constant.channelid)) {
				channelid = intent.getStringExtra(Constant.channelid);
				XLog.v("---"+Constant.channelid+"："+channelid+"--");
			}
			if (intent.hasExtra(Constant.user_ip)) {
				user_ip = intent.getStringExtra(Constant.user_ip);
				XLog.v("---"+Constant.user_ip+"："+user_ip+"--");
			}
			if (intent.hasExtra(Constant.payType)) {
				payType = intent.getStringExtra(Constant.payType);
				XLog.v("---"+Constant.payType+"："+payType+"--");
			}
		}
        payHandler = new PayWXInit.MyHandler(this);
		//初始化页面数据
		setView();
		//初始化请求地址
		if(!TextUtils.isEmpty(payUrl)){
			mProgressDialog = showProgressDialog(this,"", "正在启动...");
			LogUtil.d("---->payUrl", payUrl);
			// Only the order name is percent-encoded, e.g. "Gold Pack" becomes "Gold%20Pack"; an
			// amount of 6.0 is sent as "mhtOrderAmt=6.0".
			StringBuffer sb = new StringBuffer();
			sb.append(payUrl);
			sb.append("?" + Constant.mhtOrderAmt+"="+mhtOrderAmt);
			sb.append("&" + Constant.mhtOrderName+"="+Uri.encode(mhtOrderName));
			sb.append("&" + Constant.mhtOrderNo+"="+mhtOrderNo);
			sb.append("&" + Constant.gameid+"="+gameid);
			sb.append("&" + Constant.channelid+"="+channelid);
			sb.append("&" + Constant.user_ip+"="+user_ip);
			sb.append("&" + Constant.versionCode+"="+PubUtils.getVersionCode(this));
			sb.append("&" + Constant.sdkVersion+"=2.0");
			sb.append("&" + Constant.os+"=ios");
			sb.append("&" + Constant.payType+"="+payType);
			sb.append("&" + Constant.appName+"="+getPackageName());
			Log.v("hc",sb.toString());
			mWebView.loadUrl(sb.toString());
		}else{
			finish();
		}
	}

	private void setView() {
		// The WebView starts hidden and only becomes visible when the timer armed in onResume
		// fires.
		mH5Handler = new H5Handler(this);
		mWebView = new WebView(this);
		mWebView.setVisibility(View.GONE);
		setContentView(mWebView);
		LogUtil.d("---->中间遮盖", "----");
		setWebViewClient();
		setWebViewProperty();
	}

	/**
	 * Dismisses the query dialog, then maps the reply to a code: a parsed reply with no error
	 * message forwards its result value, and an error message, a failed request or an error all
	 * send -1.
	 */
	private class H5Handler extends Handler{
		private WeakReference<PayInterfaceActivity> mActivity;

		public H5Handler(PayInterfaceActivity activity) {
			this.mActivity = new WeakReference<PayInterfaceActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PayInterfaceActivity activity = mActivity.get();
			if (activity != null) {
				activity.hideProgressDialog();
				switch (msg.what) {
				case Constant.QUERY_SUCCESS:
					LogUtil.d("接口返回数据", msg.obj.toString());
					// E.g. a reply with an empty error message and result 1 gives setPayResult(1),
					// which PayWXInit reports as success.
					PayResultInfo resultInfo = PayResultInfo.parse(msg.obj.toString());
					if (TextUtils.isEmpty(resultInfo.getErrorMsg())) {
						int billState = resultInfo.getResult();
						setPayResult(billState);
					} else {
						setPayResult(-1);
					}
					break;
				case Constant.QUERY_FAILED:
					Toast.makeText(activity, "查询失败", Toast.LENGTH_SHORT).show();
					setPayResult(-1);
					break;
				case Constant.QUERY_ERROR:
					Toast.makeText(activity, "查询错误", Toast.LENGTH_SHORT).show();
					setPayResult(-1);
					break;
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		mFlag++;
		if(mFlag%2!=0){
			if(mTimer==null){
				mTimer = new Timer();
			}
			// After 10 * 1000 ms = 10 s the timer thread hands the reveal to the UI thread,
			// because views may only be touched there.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgressDialog();
							mWebView.setVisibility(View.VISIBLE);
						}
					});
				}
			},10 * 1000);
		}else{
			// The second resume normally follows a return from the wallet app that
			// shouldOverrideUrlLoading opened.
			doH5Query();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer cannot be reused, so the field is cleared and onResume creates a new
		// one on the next odd count.
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**查询支付情况
	 * */
	private void doH5Query() {
		mProgressDialog = showProgressDialog(this,"", "正在查询...");
		final HashMap<String,String> params = new HashMap<String,String>();
		// Without an order number no query is possible, so -1 is reported straight away.
		if (TextUtils.isEmpty(mhtOrderNo)) {
            Toast.makeText(this, "订单号为空，请先提交订单!", Toast.LENGTH_SHORT).show();
			hideProgressDialog();
			setPayResult(-1);
			return;
		}else {
			params.put(Constant.gameid, gameid);
			params.put("orderid",mhtOrderNo);
			//开启线程池，线程运行任务
			ScheduledExecutorService threadPool = Executors.newScheduledThreadPool(1);
			// The pool thread only arms a Timer; the POST itself runs on that Timer's thread, and
			// timer.cancel() after it ends that thread.
			Runnable task = new Runnable(){
				@Override
				public void run() {
					System.out.println("---start--"+System.currentTimeMillis());
					final Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							System.out.println("---end--"+System.currentTimeMillis());
							HttpUtil.getInstance().doPost(PayInterfaceActivity.this,params, Constant.H5_QUERY_URL,Constant.GB2312,mH5Handler,
									Constant.QUERY_SUCCESS,Constant.QUERY_FAILED,Constant.QUERY_ERROR);
							timer.cancel();
						}
					};
					// Waits 3 * 1000 ms = 3 s before querying.
					timer.schedule(task,3*1000);
				}
			};
			threadPool.execute(task);
			threadPool.shutdown();
		}
	}

	/**传递回游戏画面
	 * */
	private void setPayResult(int code) {
        Log.v("hc","code:"+code+"==="+payHandler);
        try {
            if (payHandler != null) {
                Message msg = payHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("requestCode", Constant.REQUESTCODE);
                b.putInt("code", code);
                msg.setData(b);
                msg.sendToTarget();
            } else {
                payHandler = new PayWXInit.MyHandler(this);
                Message msg = payHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("requestCode", Constant.REQUESTCODE);
                b.putInt("code", code);
                msg.setData(b);
                msg.sendToTarget();
            }
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
		finish();
	}

	/**
	 * 设置webViewClient
	 */
	protected void setWebViewClient() {
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.print("---->url111:"+url);
				boolean shouldOverrideUrlLoading;
				// Wallet schemes can't load in the WebView: they are opened with ACTION_VIEW and
				// true is returned so the WebView skips them. Other URLs get the default handling,
				// which returns false and lets the WebView load them.
				if(url.startsWith("weixin:")||url.startsWith("alipayqr:")||url.startsWith("alipays:"))
				{
					try 
					{
						LogUtil.d("启动微信客户端", "-------");
						hideProgressDialog();
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
					} catch (ActivityNotFoundException e) 
					{
						// If no app can open the link, the activity finishes without sending any
						// result.
						Toast.makeText(PayInterfaceActivity.this, "请检查是否安装客户端", Toast.LENGTH_SHORT).show();
						finish();
					}	
					
					shouldOverrideUrlLoading=true;
				}  
				else
				{
					LogUtil.d("http", "-------");
					shouldOverrideUrlLoading =super.shouldOverrideUrlLoading(view, url);
				}
			
				
				return shouldOverrideUrlLoading;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Load errors are only logged; the page stays hidden until the reveal timer fires.
				LogUtil.print("-------------errorCode1--------------"+errorCode);
			}
			
	 	});
	}

	/**
	 * 设置webView属性
	 */
	protected void setWebViewProperty() {
		WebSettings settings = mWebView.getSettings();
		// Enables JavaScript, script-opened windows and DOM storage for the loaded payment page.
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
	}

	protected ProgressDialog showProgressDialog(Context context, String title,
			String message) {
		// The dialog can't be dismissed by back or an outside touch; only hideProgressDialog
		// closes it.
		mProgressDialog = ProgressDialog.show(context, title, message, false, true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setOnCancelListener(mCanListener);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		return mProgressDialog;
	}

	public void hideProgressDialog() {
		// Does nothing when no dialog was shown or it is already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
