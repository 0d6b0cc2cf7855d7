/*
 * Stand-in for the iPayNow plugin's MerchantTools (not served by any registry): URL encoding.
 */
package com.ipaynow.wechatpay.plugin.utils;

import java.net.URLEncoder;

public class MerchantTools {

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
