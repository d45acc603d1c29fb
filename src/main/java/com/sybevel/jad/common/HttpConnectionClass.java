package com.sybevel.jad.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HttpURLConnection POST for calls made outside BaytServiceManager (SmartPass). Call it off
 * the UI thread.
 */
public class HttpConnectionClass {

	/** body of the last answer (or its error body); "" when there was none */
	public static String responseJson = "";

	public HttpConnectionClass(Context context) {
	}

	/**
	 * Posts formBody as application/x-www-form-urlencoded and returns the HTTP status, or 0 when
	 * no answer was received. The flag is not used.
	 */
	public int sendPostRequest(String url, String formBody, boolean flag) {
		HttpURLConnection connection = null;
		responseJson = "";
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			byte[] body = formBody.getBytes(StandardCharsets.UTF_8);
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			if (in != null) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in,
						StandardCharsets.UTF_8));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
				responseJson = builder.toString();
			}
			return status;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
