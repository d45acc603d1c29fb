// Stand-in for the old Facebook Android SDK (com.facebook.android.Facebook), which no package
// registry reachable here serves. Only the members the app calls. Its sign-in shows no login
// dialog: it signs in as the Facebook account this device is signed in with, the seeded account
// that the system property jad.facebook.account names (default seeker), taking its access token
// and expiry from the Graph API. Graph API requests go to the Graph API's address, or to the one
// the system property jad.facebook.graph.url names (the backend stand-in sets it to the Graph API
// it stands in for).
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Facebook {

	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	/** Expiry as an absolute time in milliseconds; 0 means the token does not expire. */
	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return getAccessToken() != null
				&& (getAccessExpires() == 0 || System.currentTimeMillis() < getAccessExpires());
	}

	/**
	 * Without a valid session, signs in as the device's Facebook account (jad.facebook.account,
	 * default seeker): its access token and expiry come from the Graph API's oauth/access_token
	 * and are set. The listener gets onComplete with the token and expiry, onFacebookError when
	 * the Graph API refuses, onError when it cannot be reached.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (!isSessionValid()) {
			try {
				Bundle params = new Bundle();
				params.putString("account", System.getProperty("jad.facebook.account", "seeker"));
				JSONObject answer = new JSONObject(request("oauth/access_token", params));
				if (answer.has("error")) {
					listener.onFacebookError(new FacebookError(answer.getJSONObject("error").optString("message")));
					return;
				}
				setAccessToken(answer.getString(TOKEN));
				setAccessExpires(System.currentTimeMillis() + answer.getLong(EXPIRES) * 1000);
			} catch (IOException | JSONException e) {
				listener.onError(new DialogError(String.valueOf(e.getMessage())));
				return;
			}
		}
		Bundle values = new Bundle();
		values.putString(TOKEN, getAccessToken());
		values.putString(EXPIRES, String.valueOf(getAccessExpires()));
		listener.onComplete(values);
	}

	/** No login activity is ever started, so there is no result to take. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Ends the session here: the token and expiry are forgotten. There is no login dialog whose
	 * cookies would need clearing.
	 */
	public String logout(Context context) throws MalformedURLException, IOException {
		setAccessToken(null);
		setAccessExpires(0);
		return "true";
	}

	/** A Graph API GET; see request(String, Bundle, String). */
	public String request(String graphPath, Bundle parameters) throws MalformedURLException, IOException {
		return request(graphPath, parameters, "GET");
	}

	/**
	 * A Graph API request, with the access token added while the session is valid. Returns the
	 * response body, also when it is an error ({"error": {...}}).
	 */
	public String request(String graphPath, Bundle params, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		params.putString("format", "json");
		if (isSessionValid()) {
			params.putString(TOKEN, getAccessToken());
		}
		StringBuilder query = new StringBuilder();
		for (String key : params.keySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(params.getString(key), "UTF-8"));
		}
		String url = System.getProperty("jad.facebook.graph.url", "https://graph.facebook.com/") + graphPath;
		if (!httpMethod.equals("POST")) {
			url += "?" + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(httpMethod);
			if (httpMethod.equals("POST")) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(query.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			conn.disconnect();
		}
	}

	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
