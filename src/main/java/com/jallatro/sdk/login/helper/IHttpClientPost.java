/*
 * Callback pair: one method takes a result string, the other a status code and a message.
 */
package com.jallatro.sdk.login.helper;

public interface IHttpClientPost {
	void onSuccess(String result);
	void onFailure(int statusCode, String msg);
}
