/*
 * post sends a UTF-8 form body on the calling thread and returns the answer text. read turns an
 * answer stream into UTF-8 text and is also used by the gwweixin HttpUtil and PubUtils.doGet.
 */
package com.jallatro.pay.weixin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking form POST for the pay server.
 */
public class HttpUtil {

	/** Returns the answer text, or "" when the server cannot be reached. */
	public static String post(String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = connection.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// There is no status check here: HttpURLConnection.getInputStream throws for statuses
			// of 400 and above, so those answers also come back as "".
			return read(connection.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Reads an answer as UTF-8 text. */
	public static String read(InputStream is) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		// Reads 1024-byte chunks until -1 and collects them whole before decoding, so a multi-byte
		// character split across chunks is still decoded correctly.
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		is.close();
		return bos.toString("UTF-8");
	}
}
