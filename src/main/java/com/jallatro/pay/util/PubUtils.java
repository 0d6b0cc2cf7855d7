/*
 * Static helpers shared by the pay, login and stats code: meta-data lookups through one private
 * getMetaData, device and SIM facts from TelephonyManager, Build and the network interfaces, a
 * blocking GET, day and month spend counters in SharedPreferences, and one ProgressDialog held in
 * a static field. Most helpers catch their own exceptions and return "", "0", 0 or false instead,
 * so callers get a blank value rather than an error. showProcessDialog has to run on the main
 * thread; closeProgressDialog can run on any thread because it posts the dismissal to the main
 * looper.
 */
package com.jallatro.pay.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jallatro.pay.weixin.HttpUtil;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * Helpers shared by the pay, login and stats code: the host app's meta-data, the device, the
 * network and the one progress dialog.
 */
public class PubUtils {
	/** Meta-data names under which the host app gives its ids and keys. */
	public static final String META_APPKEY = "XO_APPKEY";
	public static final String META_APPID = "XO_APPID";
	public static final String META_GAMEID = "XO_GAMEID";
	public static final String META_TD_GA = "XO_TD_GAME_ANALYTICS";
	public static final String META_TRACKING = "XO_TRACKING";

	/**
	 * Only one dialog is kept: showProcessDialog closes the previous one first, and
	 * closeProgressDialog clears this field.
	 */
	private static ProgressDialog progressDialog;

	public static boolean isEmpty(String str) {
		// Whitespace-only text counts as empty, so "  " gives true.
		return str == null || str.trim().length() == 0;
	}

	/** 0 when the text is not a number. */
	public static int parseInt(String str) {
		try {
			// Trims first, so " 42 " gives 42; null, "", "4.5" and numbers beyond int range all
			// give 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Any meta-data type becomes text through String.valueOf, so a manifest value 2001,
			// which Android stores as an integer, comes back as "2001"; a missing key or no
			// meta-data gives "".
			if (info.metaData != null && info.metaData.get(name) != null) {
				return String.valueOf(info.metaData.get(name));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getAppKey(Context context) {
		return getMetaData(context, META_APPKEY);
	}

	public static String getAppID(Context context) {
		return getMetaData(context, META_APPID);
	}

	public static String getGameID(Context context) {
		return getMetaData(context, META_GAMEID);
	}

	public static String getTGameAnalytics(Context context) {
		return getMetaData(context, META_TD_GA);
	}

	public static String getTracking(Context context) {
		return getMetaData(context, META_TRACKING);
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The device id, or the Android id where the system does not give it. */
	public static String getImei(Context context) {
		String id = null;
		try {
			// getDeviceId can throw SecurityException when the permission is missing; that case is
			// treated as no id.
			id = getTelephony(context).getDeviceId();
		} catch (Exception e) {
			// not allowed on this system
		}
		if (isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Never null: with neither id available, the answer is "".
		return id == null ? "" : id;
	}

	/** The SIM's operator code (MCC+MNC). */
	public static String getIMSI(Context context) {
		try {
			return getTelephony(context).getSimOperator();
		} catch (Exception e) {
			return "";
		}
	}

	/** The SIM's subscriber number. */
	public static String getIMSINUM(Context context) {
		try {
			String imsi = getTelephony(context).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean simCardReady(Context context) {
		try {
			return getTelephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getModels() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getSdkSystem() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/** The device's IPv4 address on its network, "" when it has none. */
	public static String getNetIp() {
		try {
			// The first non-loopback address of 4 bytes wins, in the order the interfaces are
			// listed; IPv6 addresses, which are 16 bytes, are passed over.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getNewCurrentTime() {
		// Formatted in the device's default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			return "0";
		}
	}

	public static String getVersionName(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean IsHaveInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network both give false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getIdentifier(Context context, String name, String type) {
		// Resources.getIdentifier returns 0 when the host package has no resource of that name and
		// type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** True in landscape. */
	public static boolean isScreenChange(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static void showProcessDialog(Activity activity, String msg) {
		closeProgressDialog();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(msg);
		// Not cancelable, so the dialog stays until closeProgressDialog.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/** Closes the progress dialog, from any thread. */
	public static void closeProgressDialog() {
		// Taking and clearing the field before posting means a showProcessDialog called meanwhile
		// keeps its new dialog, and only this old one is dismissed.
		final ProgressDialog dialog = progressDialog;
		progressDialog = null;
		if (dialog != null) {
			new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Skips a dialog that is no longer showing.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		}
	}

	/** Blocking GET of url with the params (already encoded); "fail" when it does not answer. */
	public static String doGet(Context context, Map<String, String> params, String url) {
		HttpURLConnection connection = null;
		try {
			StringBuilder sb = new StringBuilder(url);
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(sb.indexOf("?") < 0 ? "?" : "&").append(entry.getKey()).append("=").append(entry.getValue());
			}
			connection = (HttpURLConnection) new URL(sb.toString()).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Callers parsing JSON treat "fail" as an error; in CheckPayOrderId, new
				// JSONObject("fail") throws and the check returns false.
				return "fail";
			}
			return HttpUtil.read(connection.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return "fail";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Today's spend kept for this SIM. */
	public static int getBuyDayRecord(SharedPreferences sp, String imsi) {
		// The key is imsi + "_day_" + today's yyyyMMdd, so each day counts under its own key and a
		// new day starts at 0; a null sp also gives 0.
		return sp == null ? 0 : sp.getInt(imsi + "_day_" + new SimpleDateFormat("yyyyMMdd").format(new Date()), 0);
	}

	/** This month's spend kept for this SIM. */
	public static int getBuyMonthRecord(SharedPreferences sp, String imsi) {
		// The same scheme by month: imsi + "_month_" + yyyyMM.
		return sp == null ? 0 : sp.getInt(imsi + "_month_" + new SimpleDateFormat("yyyyMM").format(new Date()), 0);
	}
}
