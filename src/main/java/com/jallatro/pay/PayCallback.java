/*
 * Receives each payment outcome as a result code, a message and two transaction ids.
 */
package com.jallatro.pay;

/**
*SDK 支付相关回调接口
*/
public interface PayCallback {
	
	int RESULT_SUCCESS = 0;
	int RESULT_CANCEL = 1;
	int RESULT_FAIL = 2;
	int RESULT_FAIL_TIMEINTERVAL = 3;
	void payResult(int payCode, int code,String msg, String xo_transactionID, String cp_transactionID);
	
}
