/*
 * Holds the endpoints, the parameter names used both as Intent extra keys and as query keys, and
 * the handler message codes that PayWXInit and PayInterfaceActivity share.
 */
package com.jallatro.pay.gwweixin;

/**
 * 常量
 */
public class Constant {
	public final static String H5_PAYINIT_URL = "http://pay.gamepay.example/PayServer/HgH5WXpay/hgh5pay.do";
	public final static String H5_QUERY_URL = "http://pay.gamepay.example/PayServer/PayVerify/checkOrder.do";
	/**接口传参,等需要传递参数*/
	public final static String mhtOrderAmt = "mhtOrderAmt";
	public final static String mhtOrderName = "mhtOrderName";
	public final static String mhtOrderNo = "mhtOrderNo";
	public final static String gameid = "gameid";
	public final static String channelid = "channelid";
	public final static String user_ip = "user_ip";
	public final static String payType = "payType";
	public final static String versionCode = "versionCode";
	public final static String sdkVersion = "sdkVersion";
	public final static String os = "os";
	public final static String appName = "appName";

	/**请求返回状态*/
	public static final int QUERY_ERROR = 6;
	public static final int QUERY_SUCCESS = 4;
	public static final int QUERY_FAILED = 5;
	

	public static final String GB2312 = "gb2312";
	public static final String UTF_8 = "UTF-8";

	/**
	 * Tags the activity start in PayWXInit and the bundle sent back from PayInterfaceActivity;
	 * onPayResult ignores other values.
	 */
	public static final int REQUESTCODE = 4144;
	public static final int RESULTCODE = 4128;

}
