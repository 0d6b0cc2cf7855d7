/*
 * Outcome callback: success() carries no data, and fail(msg) carries a message.
 */
package com.jallatro.sdk.login;

public interface RegistView {
	void success();
	void fail(String msg);
}
