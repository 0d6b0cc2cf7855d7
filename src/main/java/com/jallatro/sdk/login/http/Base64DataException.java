package com.jallatro.sdk.login.http;

import java.io.IOException;

/**
 * Parse Base64 string error
 */
public class Base64DataException extends IOException {

	/**
	 * Extends IOException, so callers catching IOException also catch this.
	 */
	public Base64DataException(String s) {
		super(s);
	}

}
