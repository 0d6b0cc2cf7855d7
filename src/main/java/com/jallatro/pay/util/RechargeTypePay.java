/*
 * Polls a payment-confirmation endpoint in the background and copies the carrier and charge
 * settings it returns into UpdateGame's static fields and the "paysdf" preferences.
 * queryRechargeTypeStatus builds the query URL once from device, app and spending data, then
 * schedules a Timer task. The task first runs after `period` ms and then repeats every
 * UpdateGame.delay seconds. Each run does an HTTP GET, parses the JSON reply, keeps it for getJson
 * and writes the values through UpdateGame.setIntValue. Polling stops once the server reports
 * status 1 or once a reply arrives after MAX_TIMES_PERIOD has passed.
 */
package com.jallatro.pay.util;

import android.app.Activity;
import android.util.Log;

import com.jallatro.pay.PayCallback;
import com.jallatro.pay.util.update.UpdateGame;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RechargeTypePay {

	/**
	 * One shared instance, created on the first getInstance call.
	 */
	private static RechargeTypePay action = null;
	/**
	 * Static, so the last parsed reply is visible to getJson no matter which instance stored it.
	 */
	private static JSONObject mJsonObject = null;

	private long period = 3000;
	/**
	 * Elapsed-time cutoff in milliseconds (200 s); a reply received after it cancels the timer.
	 */
	private int MAX_TIMES_PERIOD = 200000;
	/**
	 * Rewritten by UpdateGame.setHostPath, so a host change must happen before
	 * queryRechargeTypeStatus builds its URL.
	 */
	public static String QUERY_URL = "http://203.0.113.10:8080/pay/payconfirm";

	public static RechargeTypePay getInstance() {
		if (action == null) {
			action = new RechargeTypePay();
		}
		return action;
	}

	public void queryRechargeTypeStatus(final Activity act, final int number,
			final String money, int status, final String orderid,
			final PayCallback payback) {
		// Creates the shared preferences here when UpdateGame has not been constructed yet,
		// because the daymoney and monthmoney values below are read from them.
		try {
			if (UpdateGame.paysdf == null)
				UpdateGame.paysdf = act.getSharedPreferences("paysdf",
						Activity.MODE_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Built once, so every poll sends the same query, with the status and spending totals
		// fixed at call time and an empty uid.
		final StringBuffer sb = new StringBuffer(QUERY_URL);
		sb.append("?gid=" + PubUtils.getGameID(act));
		sb.append("&app=" + PubUtils.getAppID(act));
		sb.append("&ope=" + PubUtils.getIMSI(act));
		sb.append("&version=" + PubUtils.getVersionCode(act));
		sb.append("&support=" + UpdateGame.getPaySupport());
		sb.append("&imei=" + PubUtils.getImei(act));
		sb.append("&uid=");
		sb.append("&status=" + status);
		sb.append("&daymoney=" + PubUtils.getBuyDayRecord(UpdateGame.paysdf, PubUtils.getIMSINUM(act)));
		sb.append("&monthmoney=" + PubUtils.getBuyMonthRecord(UpdateGame.paysdf, PubUtils.getIMSINUM(act)));
	
		System.out.println(sb.toString());

		Timer timer = new Timer();
		// Timer.schedule needs a positive period, so UpdateGame.delay must be at least 1 when this
		// runs; later changes to delay do not alter the running schedule.
		timer.schedule(new TimerTask() {
			// Captured when the task is created, so the elapsed time also counts the initial 3000
			// ms wait.
			long start = System.currentTimeMillis();

			@Override
			public void run() {
				System.out.println(Thread.currentThread().getName());
				// Each run uses a fresh client with 10 s connect and read timeouts, and the
				// finally block shuts it down.
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.connection.timeout",
						10000);
				httpClient.getParams().setParameter("http.socket.timeout",
						10000);
				try {
					HttpGet httpGet = new HttpGet(sb.toString());
					HttpResponse response = httpClient.execute(httpGet);
					HttpEntity responseEntity = response.getEntity();
					if (responseEntity != null) {
						String content = EntityUtils.toString(responseEntity);
						try {
							JSONObject json = new JSONObject(content);
							long end = 0;
							if (json != null)
								end = System.currentTimeMillis();
							System.out.println("-time cha---" + (end - start));
							// With delay 20, runs fall at about 3 s, 23 s, 43 s and so on; the run
							// at 203 s is past the 200 s cutoff and cancels. If the cutoff is not
							// yet reached and "status" is missing, getInt throws, and that run
							// neither cancels nor updates anything.
							if ((end - start) > MAX_TIMES_PERIOD && timer != null
									|| json.getInt("status") == 1) {
								timer.cancel();
								Log.v("hc", "server_cancel........");
							}
							// Values are still applied in the run that cancels, because cancel
							// only stops future runs.
							setJson(json);
							UpdateGame.chinaMobile = json.getInt("chinaMobile");
							UpdateGame.unicom = json.getInt("unicom");
							UpdateGame.telicom = json.getInt("telicom");
							UpdateGame.otherCharge = json.getInt("otherChargeType");
							UpdateGame.buyType = json.getInt("game");
							UpdateGame.discount = json.getDouble("discount");
							json.getInt("status");
							
							// Saves the carrier values so UpdateGame.getIntValue can restore them
							// when the device is offline.
							UpdateGame.setIntValue(UpdateGame.chinaMobile, UpdateGame.unicom, UpdateGame.telicom, UpdateGame.otherCharge);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}

			}

		}, period, UpdateGame.delay * 1000);

	}

	private void setJson(JSONObject json) {
		mJsonObject = json;
	}

	public static String getJson() {
		// Null until some poll has parsed a reply.
		return (mJsonObject == null ? null : mJsonObject.toString());
	}

}
