package com.jallatro.pay.alipay;

import java.util.Map;

/**
 * PayTask's answer: resultStatus and result.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
