// Stand-in for the old Facebook Android SDK (com.facebook.android.Facebook), which no package
// registry reachable here serves. Only the members the app calls. It cannot sign anyone in: it
// only keeps the access token and expiry that the app restores from its own preferences.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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
	 * There is no sign-in service behind this stand-in: with a valid token already set the
	 * listener gets onComplete with that token, otherwise onCancel, as when the user closes the
	 * login dialog.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (isSessionValid()) {
			Bundle values = new Bundle();
			values.putString(TOKEN, getAccessToken());
			values.putString(EXPIRES, String.valueOf(getAccessExpires()));
			listener.onComplete(values);
		} else {
			listener.onCancel();
		}
	}

	/** No login activity is ever started, so there is no result to take. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
