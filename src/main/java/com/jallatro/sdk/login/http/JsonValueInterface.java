package com.jallatro.sdk.login.http;

/**
 * Values come back as bytes, not a String. The name says they are already escaped for JSON.
 */
public interface JsonValueInterface {
	/**
	 * return the value will be used in JSONObject.
	 */
	public byte[] getEscapedJsonValue();
}
