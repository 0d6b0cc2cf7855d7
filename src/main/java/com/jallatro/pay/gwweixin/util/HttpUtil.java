/*
 * Sends url-encoded form POSTs and reports the outcome to a Handler as one message: its what picks
 * the case, and its obj carries the body text, the status code or the exception message. The
 * request runs on the calling thread, so the caller must be off the main thread; only the message
 * arrives on the handler's thread.
 */
package com.jallatro.pay.gwweixin.util;

import android.content.Context;
import android.os.Handler;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Form POST on the calling thread; the answer goes to the handler under okWhat, a refused request
 * under failWhat and an unreachable server under errorWhat.
 */
public class HttpUtil {
	/**
	 * Created lazily on the first getInstance; doPost uses no fields, so every call behaves the
	 * same.
	 */
	private static HttpUtil instance;

	public static HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	public void doPost(Context context, HashMap<String, String> params, String url, String charset,
			Handler handler, int okWhat, int failWhat, int errorWhat) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			// Only values are encoded in charset, and keys go in as they are; a null value is sent
			// empty, so {a=null} becomes "a=".
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append("&");
				}
				body.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), charset));
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			OutputStream os = connection.getOutputStream();
			os.write(body.toString().getBytes(charset));
			os.close();
			// Any status but 200 sends failWhat with the code as an Integer and reads no body; a
			// 500 gives message(failWhat, 500).
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				handler.obtainMessage(failWhat, connection.getResponseCode()).sendToTarget();
				return;
			}
			// The body is decoded as UTF-8 by the weixin HttpUtil.read, whatever charset the
			// request used.
			handler.obtainMessage(okWhat, com.jallatro.pay.weixin.HttpUtil.read(connection.getInputStream())).sendToTarget();
		} catch (Exception e) {
			// The exception's message, which can be null, is sent under errorWhat.
			handler.obtainMessage(errorWhat, e.getMessage()).sendToTarget();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
