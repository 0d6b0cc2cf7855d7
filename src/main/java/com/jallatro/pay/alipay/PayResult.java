/*
 * Reads resultStatus from PayTask's answer map; a null map or a missing key leaves it null.
 */
package com.jallatro.pay.alipay;

import java.util.Map;

/**
 * PayTask's answer: its resultStatus.
 */
public class PayResult {
	private String resultStatus;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
