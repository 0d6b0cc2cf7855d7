package com.jallatro.pay.util;

import android.app.Activity;

import com.brivalin.comm.XLog;
import com.jallatro.sdk.login.LoginUtils;
import com.jallatro.sdk.login.helper.PhoneUtil;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Asks the pay server whether an order may be paid, and how: paytype, payXotype and a special
 * price ("" when there is none).
 */
public class CheckPayOrderId {
	private static final String CHECK_URL = "http://pay.gamepay.example/PayServer/PayVerify/checkPayOrder.do";
	private static CheckPayOrderId instance;

	/**
	 * Set only by an accepted check. A refused or failed check leaves the values of the previous
	 * order.
	 */
	public String paytype = "";
	public String payXotype = "";
	public String price = "";

	public static CheckPayOrderId getInstance() {
		if (instance == null) {
			instance = new CheckPayOrderId();
		}
		return instance;
	}

	/** Blocking: true when the pay server accepts the order. */
	public boolean getCheckResult(Activity activity, String roleid, String productID, String serverid,
			String orderID, String cpOrderID) {
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			params.put("gameid", PubUtils.getGameID(activity));
			params.put("channelid", PubUtils.getAppID(activity));
			// Values are encoded here because doGet appends them as given. A null role, product or
			// server id is sent empty.
			params.put("roleid", URLEncoder.encode(roleid == null ? "" : roleid, "UTF-8"));
			params.put("productid", URLEncoder.encode(productID == null ? "" : productID, "UTF-8"));
			params.put("serverid", URLEncoder.encode(serverid == null ? "" : serverid, "UTF-8"));
			// orderID and cpOrderID must not be null, or encode throws and the check returns
			// false.
			params.put("orderid", URLEncoder.encode(orderID, "UTF-8"));
			params.put("cporderid", URLEncoder.encode(cpOrderID, "UTF-8"));
			params.put("versionCode", PubUtils.getVersionCode(activity));
			String answer = PubUtils.doGet(activity, params, CHECK_URL);
			XLog.v("checkPayOrder=" + answer);
			JSONObject json = new JSONObject(answer);
			// Only status 0 accepts the order. A missing status, a "fail" from doGet or non-JSON
			// text all give false.
			if (json.optInt("status", -1) != 0) {
				return false;
			}
			paytype = json.optString("paytype", "");
			payXotype = json.optString("payXotype", "");
			price = json.optString("price", "");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** True for a player who came in by the quick (device) login and has no saved account. */
	public boolean getGuest(Activity activity) {
		// A guest has no saved account or password and at least one quick login counted under
		// loginType.
		return PhoneUtil.getStringValue(activity, "account", "").equals("")
				&& PhoneUtil.getStringValue(activity, "pwd", "").equals("")
				&& LoginUtils.getIntValue(LoginUtils.loginType) > 0;
	}
}
