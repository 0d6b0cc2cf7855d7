package com.jallatro.pay.gwweixin.bean;

import org.json.JSONObject;

/**
 * The pay server's answer to an order query: the bill state (1 paid, 0 in progress, -1 failed,
 * -2 not finished) or an error message.
 */
public class PayResultInfo {
	private int result = -2;
	private String errorMsg;

	public static PayResultInfo parse(String content) {
		PayResultInfo info = new PayResultInfo();
		try {
			JSONObject json = new JSONObject(content);
			// A missing result stays -2. Unreadable text becomes -1 with "parse error", the failed
			// state.
			info.result = json.optInt("result", -2);
			info.errorMsg = json.optString("errorMsg", null);
		} catch (Exception e) {
			info.result = -1;
			info.errorMsg = "parse error";
		}
		return info;
	}

	public int getResult() {
		return result;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
