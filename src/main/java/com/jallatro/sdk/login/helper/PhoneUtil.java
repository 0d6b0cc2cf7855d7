/*
 * Static helpers for the login screens. Account strings are kept in one private preferences file
 * named by PREFS, and mobile numbers and email addresses are checked against two precompiled
 * patterns. The device id and the version code come from PubUtils.
 */
package com.jallatro.sdk.login.helper;

import android.content.Context;

import com.jallatro.pay.util.PubUtils;

import java.util.regex.Pattern;

/**
 * The saved account values, the device id and the account checks of the login screens.
 */
public class PhoneUtil {
	private static final String PREFS = "xo_login_account";
	/**
	 * Eleven digits: a 1, then 3 to 9, then nine more, so 13800000000 matches and 12800000000 does
	 * not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static String getStringValue(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		// commit() writes before it returns, so a read right after this call already sees the
		// value.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getDeviceId(Context context) {
		return PubUtils.getImei(context);
	}

	public static boolean isMobileNO(String mobiles) {
		// A null argument gives false instead of reaching the matcher; isEmailValid does the same.
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	public static boolean isEmailValid(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static int getVersionCode(Context context) {
		return PubUtils.parseInt(PubUtils.getVersionCode(context));
	}
}
