package com.sybevel.jad.services;

import android.app.Activity;

import com.google.android.gcm.GCMRegistrar;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.model.AppModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Requests started from more than one place. Each one runs a new BaytServiceManager; the
 * requester must be an Activity that implements IHttpRequester, and gets the reply under the
 * request code noted on each method.
 */
public class BaytRequestManager {

	private static void send(String url, int code, Object requester, String method,
			HashMap<String, String> postValues, boolean showProgress) {
		BaytServiceManager task = new BaytServiceManager();
		task.showProgress = showProgress;
		task.execute(url, code, requester, method, postValues);
	}

	/** Login with username and password, code 0 (as screens/Login). */
	public static void signInWithUserCredentials(IHttpRequester requester, String user,
			String pass, boolean showProgress) {
		Activity activity = (Activity) requester;
		String regId = GCMRegistrar.getRegistrationId(activity.getApplicationContext());
		if (regId.equals("")) {
			GCMRegistrar.register(activity.getApplicationContext(), "YOUR_GCM_SENDER_ID");
		}
		HashMap<String, String> postValues = new HashMap<String, String>();
		postValues.put("username", user);
		postValues.put("password", pass);
		postValues.put("android_registration_id", regId);
		send("/auth/session2/", 0, requester, "POST", postValues, showProgress);
	}

	/** Login with the current Facebook session's token, code 0. */
	public static void signInWithFacebook(IHttpRequester requester, boolean showProgress) {
		HashMap<String, String> postValues = new HashMap<String, String>();
		postValues.put("access_token", AppModel.getAppModel().facebook.getAccessToken());
		send("/auth/fb_session/", 0, requester, "POST", postValues, showProgress);
	}

	/** Login with a SmartPass access token, code 47 (as JSLogin). */
	public static void signInWithSmartPass(IHttpRequester requester, String token,
			boolean showProgress) {
		HashMap<String, String> postValues = new HashMap<String, String>();
		postValues.put("sso_token", token);
		send("/auth/sso_session/", 47, requester, "POST", postValues, showProgress);
	}

	/** Sends a request again with its original arguments (after a 401 and a re-login). */
	public static void redirectRequest(String url, int code, Activity instance, String method,
			HashMap<String, String> postValues) {
		BaytServiceManager task = new BaytServiceManager();
		task.execute(url, code, instance, method, postValues);
	}

	/** Job detail, code 4 (BaytServiceManager puts it in AppModel.jobsCache). */
	public static void loadJob(Activity requester, int jobId, boolean showProgress) {
		send("/jobs/detail/?jobid=" + jobId, 4, requester, "GET", null, showProgress);
	}

	/** The job detail translated, also code 4 so the screen redraws it the same way. */
	public static void translateJob(Activity requester, int jobId) {
		send("/jobs/detail/?jobid=" + jobId + "&translate=1", 4, requester, "GET", null, true);
	}

	/** The user's CVs, code 5 (into AppModel.myCVs). */
	public static void loadCVs(Activity requester, boolean showProgress) {
		send("/cvs/", 5, requester, "GET", null, showProgress);
	}

	/** Country list, code 27 (into AppModel.countries). */
	public static void loadCountries(Activity requester, boolean showProgress) {
		send("/countries/", 27, requester, "GET", null, showProgress);
	}

	/** Cities of a country (as shown in the country list), code 28; callers parse the reply. */
	public static void getCityForCountry(Activity requester, String country,
			boolean showProgress) {
		String encoded;
		try {
			encoded = URLEncoder.encode(country, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encoded = country;
		}
		send("/cities/?country=" + encoded, 28, requester, "GET", null, showProgress);
	}
}
