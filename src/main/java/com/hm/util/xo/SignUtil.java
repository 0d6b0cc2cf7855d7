package com.hm.util.xo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Signs the stats records: the filtered fields as a link string, followed by the app key.
 */
public class SignUtil {

	/**
	 * Holds the app key appended when signing; setAppKey sets it.
	 */
	public static String SIGN = "";

	public static void setAppKey(String appKey) {
		SIGN = appKey;
	}

	/** Drops empty values and the sign keys. */
	public static Map<String, String> paraFilter(Map<String, String> sArray) {
		Map<String, String> result = new HashMap<String, String>();
		if (sArray == null) {
			return result;
		}
		for (Map.Entry<String, String> entry : sArray.entrySet()) {
			String value = entry.getValue();
			// Keys are matched case-insensitively, so "Sign" and "SIGN_TYPE" are dropped too. A
			// null map gives an empty map.
			if (value == null || value.equals("") || entry.getKey().equalsIgnoreCase("sign")
					|| entry.getKey().equalsIgnoreCase("sign_type")) {
				continue;
			}
			result.put(entry.getKey(), value);
		}
		return result;
	}

	/**
	 * key=value pairs joined by &amp;, sorted by key when sort is set, values URL-encoded (UTF-8)
	 * when encode is set.
	 */
	public static String createLinkString(Map<String, String> params, boolean sort, boolean encode) {
		// Without sort the order follows the map's iteration, which a HashMap does not fix, so
		// signing needs sort. For example, {b=2, a=1} gives a=1&b=2.
		List<String> keys = new ArrayList<String>(params.keySet());
		if (sort) {
			Collections.sort(keys);
		}
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			String value = params.get(key);
			if (encode) {
				try {
					// A null value or a failed encoding leaves the value as it was.
					value = URLEncoder.encode(value, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(key).append("=").append(value);
		}
		return sb.toString();
	}

	public static String getMD5Str(String str) {
		return JallatroPlatform.getMD5Str(str);
	}
}
