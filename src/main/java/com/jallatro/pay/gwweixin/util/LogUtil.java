package com.jallatro.pay.gwweixin.util;

import com.brivalin.comm.XLog;

/**
 * Log of the H5 pay screens, through the SDK log.
 */
public class LogUtil {

	/**
	 * The tag is folded into the text because XLog writes everything under one tag.
	 */
	public static void d(String tag, String msg) {
		XLog.v(tag + ": " + msg);
	}

	public static void print(String msg) {
		XLog.v(msg);
	}
}
