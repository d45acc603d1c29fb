/*
 * Runs one HTTP request to the backend off the UI thread and hands the result to the calling
 * activity. doInBackground unpacks the argument array, shows a progress dialog on the UI thread,
 * checks connectivity, adds preference cookies to the one static client and sends a GET or a POST.
 * onPostExecute dismisses the dialog, maps the status code to a result, parses the JSON body into
 * AppModel fields chosen by request code, then calls onRequestSuccess or onRequestFailure. A 401
 * stores this task in AppModel.redirectServiceRequest and starts a re-login, and parseLoginINfo
 * replays that stored request once the login is parsed. Fields set in doInBackground are read
 * later by onPostExecute and parseLoginINfo, so each task instance carries exactly one request.
 */
package com.sybevel.jad.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.common.ObscuredSharedPreferences;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.CVItems;
import com.sybevel.jad.model.CVs;
import com.sybevel.jad.model.Countries;
import com.sybevel.jad.model.Jobs;
import com.sybevel.jad.model.Regions;
import com.sybevel.jad.screens.Home;
import com.sybevel.jad.screens.Login;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Boolean from doInBackground is only a starting value: onPostExecute overwrites it for
 * statuses 0, 200, 201, 204, 400, 401 and 404, and keeps it only in the default branch.
 */
public class BaytServiceManager extends AsyncTask<Object, Void, Boolean> {

	/**
	 * requestMethod is compared with GET exactly and case-sensitively; any other non-null string
	 * is sent as a POST.
	 */
	public final String GET = "GET";
	public final String POST = "POST";
	public String progressMsg = "";

	public final int CONTENT_TYPE_URL_ENCODED = 0;
	public final int CONTENT_TYPE_TEXT_XML = 1;

	public int RESPONSE_BYTES = 0;
	public int RESPONSE_INPUT_STREAM = 1;

	/**
	 * Calling activity from argument 2; it hosts the dialog, toasts and connectivity lookups, and
	 * is handed back to BaytRequestManager when parseLoginINfo replays this request.
	 */
	Activity instance;

	private ProgressDialog progressDialog;
	/**
	 * postValues, requestCode, requestUrl and requestMethod are kept on the task so that
	 * parseLoginINfo can replay the same request after a re-login.
	 */
	private HashMap<String, String> postValues;
	private int requestCode;
	private String requestUrl;
	private String requestMethod;
	/**
	 * Stays 0 when no status line was read (no network, unknown host, or an exception before the
	 * response), which onPostExecute treats as "no response".
	 */
	private int responseCode;
	/**
	 * Filled only for status 200 or 400; for every other status it stays empty.
	 */
	private String responseString = "";

	IHttpRequester iRequester = null;
	private static final String TAG = "BayServiceManager";
	/**
	 * Built once when the class loads and shared by every task, so its cookie store keeps cookies
	 * such as the server's locale across requests.
	 */
	private static final DefaultHttpClient httpclient = getNewHttpClient();
	/**
	 * When true, this switches the cookie domain, adds the partner override cookie to every
	 * request and leaves out the X-Forwarded-Proto header.
	 */
	public boolean is_development = false;

	/**
	 * When false, no dialog is shown, the connection toast check in onPostExecute is skipped and
	 * the status-0 toast is suppressed.
	 */
	public boolean showProgress = true;

	/* returns the shared, thread-safe http client */
	public DefaultHttpClient getClient() {
		return httpclient;
	}

	/**
	 * hostname verifier that checks the hostname against the server certificate
	 */
	static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Delegates to the library's browser-compatible verifier, the same one the HTTPS
			// socket factory below is set to use.
			return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
					.verify(hostname, session);
		}

	};

	/**
	 * Configures and returns a HTTP client with HTTP and HTTPS schemes and
	 * UTF-8 content charset; falls back to a default client on failure
	 */
	private static DefaultHttpClient getNewHttpClient() {
		// Any failure while building this setup falls back to a DefaultHttpClient with the
		// library's default schemes and parameters.
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// A thread-safe connection manager is needed because the single static client can be
			// used by several tasks at once.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();

		}
	}

	/**
	 * Argument 2 must be both an Activity and an IHttpRequester, or the casts throw
	 * ClassCastException outside the try block; the values map may be null except for request code
	 * 47, whose POST iterates it.
	 */
	@Override
	protected Boolean doInBackground(final Object... argList) {
		// Starts true and is only changed after a response arrives, so an UnknownHostException
		// returns true; onPostExecute still treats it as a failure because responseCode stays 0.
		boolean returnflag = true;
		/* arguments: url, request code, calling activity (also the requester), method, post values */
		String url = (String) argList[0];
		final int request_code = (Integer) argList[1];
		instance = (Activity) argList[2];
		iRequester = (IHttpRequester) argList[2];
		requestMethod = (String) argList[3];
		HashMap<String, String> values = (HashMap<String, String>) argList[4];
		postValues = values;
		requestCode = request_code;
		requestUrl = url;


		String domain;

		// Every cookie added below uses this domain, so the environment flag decides which host
		// receives them.
		if (is_development) {
			domain = ".devsite.example";
		} else {
			domain = "backend.portal.example";
		}

		DefaultHttpClient client = getClient();

		/* show progress dialog */
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is posted to the UI thread while this method carries on, so it may
				// appear only after the request has started; isFinishing prevents showing a window
				// on a closing activity.
				if (!instance.isFinishing()) {
					if (showProgress) {
						progressDialog = ProgressDialog.show(instance, "", "",
								false, false);
						progressDialog.setCanceledOnTouchOutside(false);
					}
				}
			}
		});
		/* check if Connection is established or not */
		if (!isNetworkAvailable()) {
			// Returning here leaves responseCode at 0; onPostExecute then shows the connection
			// toast when showProgress is set, or otherwise goes through the status-0 branch.
			return false;
		}
		// A relative path is prefixed with the backend base URL by prepareURL; anything starting
		// with "http", including "https", is used as it is.
		if (!url.startsWith("http")) {
			url = prepareURL(url);
		}
		try {
			System.out.println("doInBackground called url " + url);
			// The locale comes from the shared cookie store, matched by name without regard to
			// case; the last match wins, and an empty string is used when there is none.
			String userLocale = "";
			List<Cookie> cookies = client.getCookieStore().getCookies();

			for (int i = 0; i < cookies.size(); i++) {
				if (cookies.get(i).getName()
						.equalsIgnoreCase("user-prefs-locale")) {
					userLocale = cookies.get(i).getValue();
				}
			}

			// language preference cookie
			BasicClientCookie cookie = new BasicClientCookie("user-prefs-lang",
					AppModel.getAppModel().preferredLanguage);
			// Each cookie is marked secure and given this domain and path; a later cookie with the
			// same name, domain and path replaces the earlier copy in the store.
			cookie.setSecure(true);
			cookie.setVersion(0);
			cookie.setDomain(domain);
			cookie.setPath("/");
			client.getCookieStore().addCookie(cookie);

			// combined locale and language preference cookie
			BasicClientCookie cookie1 = new BasicClientCookie(
					"user-prefs",
					"locale " + userLocale + " lang {} "
							+ AppModel.getAppModel().preferredLanguage);
			// With no stored locale and a preferred language of "en", the value becomes "locale
			// lang {} en".
			cookie1.setSecure(true);
			cookie1.setVersion(0);
			cookie1.setDomain(domain);
			cookie1.setPath("/");
			client.getCookieStore().addCookie(cookie1);

			// requestCode and request_code hold the same value here, so request codes 0, 2 and 47
			// get the partner override cookie.
			if (requestCode == 0
					|| requestCode == 2||request_code == 47) {
				cookie1 = new BasicClientCookie("site_partner_codename_override",
						"abudhabi");
				cookie1.setSecure(true);
				cookie1.setVersion(0);
				cookie1.setDomain(domain);
				cookie1.setPath("/");
				client.getCookieStore().addCookie(cookie1);
			}

			// In development the override cookie is added whatever the request code is.
			if (is_development) {
				cookie1 = new BasicClientCookie("site_partner_codename_override",
						"abudhabi");
				cookie1.setSecure(true);
				cookie1.setVersion(0);
				cookie1.setDomain(domain);
				cookie1.setPath("/");
				client.getCookieStore().addCookie(cookie1);
			}

			HttpResponse response = null;

			if (requestMethod.equals(GET)) {
				// Only spaces are escaped, so "q=a b" is sent as "q=a%20b".
				String new_url = url.replaceAll(" ", "%20");
				HttpGet httpGet = new HttpGet(new_url);
				if (!is_development) {
					httpGet.addHeader("X-Forwarded-Proto", "https");
				}
				response = client.execute(httpGet);

			} else {
				HttpPost httpPost = new HttpPost(url);

				// Code 47 builds its body by hand from the sso_token entry alone, without
				// encoding; other entries are ignored, and with no sso_token key the POST has no
				// body.
				if(request_code == 47){
					httpPost.setHeader("Content-Type","application/x-www-form-urlencoded");
					httpPost.addHeader("Cookie", "site_partner_codename_override=abudhabi");
					for (Map.Entry<String, String> entry : values.entrySet()) {
						if(entry.getKey().equals("sso_token")){
							httpPost.setEntity(new StringEntity("sso_token=" + entry.getValue()));
							break;
						}
					}


				}else{
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// A null map sends the POST with no entity; otherwise every entry is
					// form-encoded as UTF-8, so "a b" goes out as "a+b".
					if (values != null) {

						for (Map.Entry<String, String> entry : values.entrySet()) {
							nameValuePairs.add(new BasicNameValuePair(entry
									.getKey(), entry.getValue()));
						}
						httpPost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs, HTTP.UTF_8));
					}
				}

				if (!is_development) {
					httpPost.addHeader("X-Forwarded-Proto", "https");
				}
				response = client.execute(httpPost);
			}


			// Set before the body is read, so an IOException while reading still leaves the real
			// status for onPostExecute.
			responseCode = response.getStatusLine().getStatusCode();
			Header[] headers = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {

			}
			StringBuilder builder = new StringBuilder();
			// 400 bodies are read as well, so onPostExecute can show their errorMessage; for 201
			// and 204 the body is skipped, and onRequestSuccess later receives an empty string.
			if (response.getStatusLine().getStatusCode() == 200
					|| response.getStatusLine().getStatusCode() == 400) {
				returnflag = true;
			} else {
				returnflag = false;
			}
			if (returnflag) {
				// Lines are joined without separators, so line breaks in the body are dropped; the
				// reader uses the platform default charset.
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				String line = "";
				while ((line = rd.readLine()) != null) {
					builder.append(line);
				}
			} else if (response.getEntity() != null) {
				// an unread body would keep the shared client's connection from being released
				response.getEntity().consumeContent();
			}
			responseString = builder.toString();

			return returnflag;
		} catch (UnknownHostException e) {
			System.out.println("BayServiceManager UnknownHostException ");
			return returnflag;
		} catch (IOException e) {
			System.out.println("BayServiceManager responseCode " + responseCode);
			// If the status line was already read, responseCode keeps it: a 200 whose body fails
			// mid-read reaches onPostExecute's 200 branch, which calls onRequestSuccess with an
			// empty string.
			return false;
		} catch (NullPointerException e) {
			// Reached, for example, when a 200 or 400 response has no entity, or when request code
			// 47 is given a null values map.
			return false;
		} catch (IndexOutOfBoundsException e) {
			return false;
		}
	}

	/**
	 * Patches the text by plain string replacement: a comma is put between adjacent objects ("}
	 * {"), commas before "}" or "]" are removed, tabs and line breaks are stripped and "\/"
	 * becomes "/". For example "[{"a":1},]" becomes "[{"a":1}]". Replacements also apply inside
	 * string values.
	 */
	public String fixJsonResult(String json) {
		return json.replace("} {", "} , {").replace("\n", "")
				.replace("\r", "").replace("\t", "").replace("},]", "}]")
				.replace(",}", "}").replace(", }", "}").replace("],]", "]]")
				.replace("\\/", "/");
	}

	/* check if Connection is established or not */
	private boolean isNetworkAvailable() {
		// Uses instance, so it can only run after doInBackground has set it.
		ConnectivityManager connectivityManager = (ConnectivityManager) instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		// No active network, or one that is not yet connected, counts as unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();

	}

	/* stop progress dialog and dispatch the response */
	@Override
	protected void onPostExecute(Boolean result) {
		// The dialog is created asynchronously on the UI thread and may still be null here; the
		// catch absorbs that case.
		if (showProgress) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {

			}
		}
		/* check if Connection is established or not */
		if (showProgress && !isNetworkAvailable()) {
			// On this path the response is not parsed even if one arrived; the requester only gets
			// the failure callback.
			Toast.makeText(instance.getBaseContext(), "Connection Failure!!",
					Toast.LENGTH_LONG).show();
			iRequester.onRequestFailure(responseCode, requestCode);
			return;
		}
		/* Handle http response */
		switch (responseCode) {
		// Status 0 means no status line was read.
		case 0:
			result = false;
			if (showProgress) {
				Toast.makeText(
						instance.getBaseContext(),
						"Unable to get response from server.  Please try again.",
						Toast.LENGTH_LONG).show();
			}
			break;
		// 204 counts as success; for request code 17 a toast is shown as well, and the request
		// still goes on to onRequestSuccess.
		case 204:
			result = true;
			if (requestCode == 17) {
				Toast.makeText(instance.getBaseContext(),
    					"Unable to apply for this job.  Please try again later!",
    					Toast.LENGTH_LONG).show();
			}
			break;
		case 200:
			// continue to parsing block below
			result = true;
			break;
		case 201:
			// continue to parsing block below
			result = true;
			break;
		case 400:
			result = false;
			// On the Login screen no dialog is shown, and the failure callback alone reports the
			// 400.
			if (!(instance instanceof Login)) {
				String response_message;
				try {
					JSONObject msgObj = new JSONObject(responseString);
					response_message = msgObj.getString("errorMessage");
				} catch (JSONException e) {
					Log.d("mydebug", "Error Parsing 400 Bad Request");
					// try to show the raw responseString in this case.
					response_message = responseString;
				}
				// error dialog is shown except on the login screen
				AlertDialog.Builder builder1 = new AlertDialog.Builder(instance);
				// Html.fromHtml renders markup in either the errorMessage text or the raw body.
				builder1.setMessage(Html.fromHtml(response_message));
				builder1.setCancelable(true);
				builder1.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
			break;
		case 404:
			result = false;
			break;
		case 401:
			result = false;
			// Read before any change; whichever path follows, result stays false, so the requester
			// also receives onRequestFailure for this 401.
			int loginRetryCount = AppModel.getAppModel().loginRetryCount;
			// a 401 on a login request itself (0, or SmartPass's 47) is never retried
			if (requestCode == 0 || requestCode == 47) {
				Toast.makeText(
						instance.getBaseContext(),
						AppModel.getAppModel().applicationContext
								.getResources().getString(
										R.string.login_error),
						Toast.LENGTH_LONG).show();
				break;
			}
			// Stored before the retry check, so it stays set even when the Login screen is opened
			// instead of signing in again.
			AppModel.getAppModel().redirectServiceRequest = this;
			// Re-login happens only while loginRetryCount is below 1. Replaying this request after a
			// re-login counts one; a login that replays nothing, or any other answered request,
			// resets it to 0.
			if (loginRetryCount < 1) {
				// retry limit not reached, so try to log in again with the
				// stored credentials
				SharedPreferences prefs = new ObscuredSharedPreferences(
						instance, instance.getSharedPreferences("SESSION_STATE",
								Context.MODE_PRIVATE));
				// Missing keys default to empty strings, which the checks below treat as absent.
				String username = prefs.getString("username", "");
				String password = prefs.getString("password", "");
				String accessToken = prefs.getString("access_token", "");
				// FB login specific
				AppModel.getAppModel().facebook.setAccessToken(prefs.getString("FBAccessTokenKey",
						null));
				AppModel.getAppModel().facebook.setAccessExpires(prefs.getLong("FBExpirationDateKey",
						0));
				// Re-login sources are tried in this order: stored username and password, then the
				// Facebook session, then the stored SmartPass access_token. With none of them, the Login screen
				// opens.
				if (username != null && !username.isEmpty() && password != null
						&& !password.isEmpty()) {
					BaytRequestManager.signInWithUserCredentials(iRequester,
							username, password, false);
				} else if (AppModel.getAppModel().facebook.isSessionValid()) {
					// retry facebook login with the current token
					BaytRequestManager.signInWithFacebook(iRequester, false);
				} else if (!accessToken.isEmpty()) {
					// has SmartPass login entry without username/password and
					// without FB so do a login with that token
					BaytRequestManager.signInWithSmartPass(iRequester,
							accessToken, false);
				} else {
					// there is no available basis for retry - need a new
					// username and password or else need to sign back into FB
					// or else need a new SmartPass access token
					Intent i = new Intent(instance, Login.class);
					// Opening Login leaves the stored request in place for a later login to
					// replay.
					instance.startActivity(i);
					break;
				}
			} else {
				// retry limit reached
				Intent i = new Intent(instance, Login.class);
				// For example, when a replayed request has already raised the count to 1 and gets
				// another 401, no further automatic login is tried.
				instance.startActivity(i);
				break;
			}
			break;
		default:
			break;
		}
		if (result) {
			// Login codes 0 and 47 are excluded because parseLoginINfo sets the count itself,
			// possibly to 1 after a replay.
			if (requestCode != 0 && requestCode != 47)
				AppModel.getAppModel().loginRetryCount = 0;
			// Every successful body is patched, so onRequestSuccess receives the patched text, not
			// the raw body.
			responseString = fixJsonResult(responseString);

			try {
					// A body that is not a JSON object, such as an empty string or a top-level
					// array, throws here and skips all parsing, but onRequestSuccess still runs.
					JSONObject jsonObj = new JSONObject(responseString);
					switch (requestCode) {
						case 3:
							int i;
							ArrayList<Regions> newRegions = new ArrayList<Regions>();
							JSONArray parseRegions;
							// org.json's getJSONArray throws when "regions" is missing, which ends
							// parsing through the JSONException catch.
							if (jsonObj.getJSONArray("regions") != null) {
								parseRegions = jsonObj.getJSONArray("regions");
								for (i = 0; i < parseRegions.length(); i++) {
									Regions newRegion = new Regions(parseRegions.getJSONObject(i));
									newRegions.add(newRegion);
								}
							}
							// An empty list leaves the previous regions and their cache untouched.
							if (newRegions.size() > 0) {
								AppModel.getAppModel().regions = newRegions;
								AppModel.getAppModel().setCacheObject(instance, requestCode);
							}
							break;

						case 0:
							parseLoginINfo(jsonObj);
							break;

						case 47:
							parseLoginINfo(jsonObj);
							break;

						case 43:

							CVItems cvi = CVItems.getInstance();
							cvi.Load(responseString);

							break;

						case 27:

							AppModel.getAppModel().countries = new Countries(jsonObj);

							break;

						case 4:

							// The first element of "jobs" is itself the array of jobs that is read
							// below.
							if (jsonObj.getJSONArray("jobs") != null) {
								JSONArray jobDetailArr = jsonObj.getJSONArray("jobs");
								jobDetailArr = jobDetailArr.getJSONArray(0);
								// Null entries are skipped, and the loop stops after caching the
								// first real job, so each response puts one job into jobsCache,
								// keyed by its jobID.
								for (i = 0; i < jobDetailArr.length(); i++) {
									if (jobDetailArr.isNull(i)) {
										continue;
									}
									Jobs jobDetail = new Jobs(jobDetailArr.getJSONObject(i));
									// The description is turned into HTML before it is cached, so
									// every reader of jobsCache sees the fixed text.
									jobDetail.jobDescription = fixDescriptionText(jobDetail.jobDescription);
									AppModel.getAppModel().jobsCache.put(jobDetail.jobID,
											jobDetail);
									break;
								}
							}
							break;

						case 5:

							JSONArray myCVs = jsonObj.getJSONArray("CVs");

							// The list is replaced rather than appended to, and entries whose cvID
							// is 0 are left out.
							AppModel.getAppModel().myCVs = new ArrayList<CVs>();

							for (i = 0; i < myCVs.length(); i++) {

								CVs cv = new CVs(myCVs.getJSONObject(i));

								if (cv.cvID != 0) {
									AppModel.getAppModel().myCVs.add(cv);
								}

							}

							break;

						case 26:

							// Any string other than "0" marks the profile public, so "1" and "2"
							// both give true; a missing or null key gives false.
							if (!jsonObj.isNull("publicProfileStatus")) {
								if (!jsonObj.getString("publicProfileStatus").equals("0"))
									AppModel.getAppModel().publicProfileStatus = true;
								else
									AppModel.getAppModel().publicProfileStatus = false;
							} else {
								AppModel.getAppModel().publicProfileStatus = false;
							}
							break;

						// Repeats the login parsing without replaying the stored request: it
						// discards that request and resets the retry count directly.
						case 100:

							Home.setUserLoggedIn(true);
							AppModel.getAppModel().redirectServiceRequest = null;
							AppModel.getAppModel().loginRetryCount = 0;
							JSONObject EmploginInfo = jsonObj.getJSONObject("loginInfo");
							if (EmploginInfo.has("previousLoginTime")) {
								Login.previousLoginTime = EmploginInfo.getString("previousLoginTime");
							}
							if (!jsonObj.isNull("publicProfileStatus")) {
								// Here only the integer 1 counts as public, unlike code 26, where
								// any value other than "0" does.
								if (jsonObj.getInt("publicProfileStatus") == 1)
									AppModel.getAppModel().publicProfileStatus = true;
								else
									AppModel.getAppModel().publicProfileStatus = false;
							} else {
								AppModel.getAppModel().publicProfileStatus = false;
							}
								/* parse user identity info */
							if (!jsonObj.isNull("userInfo")) {
								JSONObject status_data = jsonObj
										.getJSONObject("userInfo");
								HashMap<String, String> userIdentity = new HashMap<String, String>();
								// org.json's getString throws JSONException for a missing key, so
								// userIdentity is stored only when all three keys are present.
								if (status_data.getString("publicProfileStatus") != null) {
									userIdentity.put("publicProfileStatus",
											status_data.getString("publicProfileStatus"));
								}
								if (status_data.getString("userType") != null) {
									userIdentity.put("userType",
											status_data.getString("userType"));
								}
								if (status_data.getString("approvalStatus") != null) {
									userIdentity.put("approvalStatus",
											status_data.getString("approvalStatus"));
								}
								AppModel.getAppModel().userIdentity = userIdentity;
								// The employee flag is only ever set to true in this code; a
								// non-"emp" login does not clear it.
								if (status_data.getString("userType") != null && status_data.getString("userType").equals("emp")) {
									Home.setEmployeeType(true);
								}
							}
							break;
						default:
							break;
					}
				} catch (JSONException ex) {
				}
			/* now pass request to user requested method if possible to do */
			try {
				// Exceptions thrown by the requester's callback are swallowed, so a failing screen
				// cannot break this step.
				iRequester.onRequestSuccess(responseString, requestCode);
			} catch (Exception e) {

			}
		} else {
			/* else inform user that request failed to execute */
			try {
				// Receives responseCode, which is 0 when no response was read.
				iRequester.onRequestFailure(responseCode, requestCode);
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Shared login handling for codes 0 and 47: marks the user logged in, replays any request held
	 * back by a 401 and counts that replay, or else resets the retry count.
	 */
	public static void parseLoginINfo(JSONObject jsonObj) {
        try{
            Home.setUserLoggedIn(true);
            // The replay is started before the count changes; for example, a count of 0 with a
            // pending request becomes 1, so a second 401 from the replay opens the Login screen.
            BaytServiceManager redirectRequest = AppModel.getAppModel().redirectServiceRequest;
            if(redirectRequest != null) {
                BaytRequestManager.redirectRequest(redirectRequest.requestUrl, redirectRequest.requestCode,
                        redirectRequest.instance, redirectRequest.requestMethod,redirectRequest.postValues);
            }
            // Cleared right after the replay, so a later login does not replay the same request
            // again.
            AppModel.getAppModel().redirectServiceRequest = null;
            AppModel.getAppModel().loginRetryCount = redirectRequest != null ? AppModel.getAppModel().loginRetryCount + 1 : 0;
            // getJSONObject throws when loginInfo is missing; the catch then skips the profile and
            // identity fields, but the logged-in flag and the replay have already taken effect.
            JSONObject loginInfo = jsonObj.getJSONObject("loginInfo");
            if (loginInfo.has("previousLoginTime")) {
                Login.previousLoginTime = loginInfo.getString("previousLoginTime");
            }
            // A missing or null publicProfileStatus counts as not public.
            if (!jsonObj.isNull("publicProfileStatus")) {
                AppModel.getAppModel().publicProfileStatus = jsonObj
                        .getInt("publicProfileStatus") == 1 ? true : false;
            } else {
                AppModel.getAppModel().publicProfileStatus = false;
            }
            // parse user identity info
            if (!jsonObj.isNull("userInfo")) {
                JSONObject status_data = jsonObj
                        .getJSONObject("userInfo");
                HashMap<String, String> userIdentity = new HashMap<String, String>();
                if (status_data.getString("publicProfileStatus") != null) {
                    userIdentity.put("publicProfileStatus",
                            status_data.getString("publicProfileStatus"));
                }
                if (status_data.getString("userType") != null) {
                    userIdentity.put("userType",
                            status_data.getString("userType"));
                }
                if (status_data.getString("approvalStatus") != null) {
                    userIdentity.put("approvalStatus",
                            status_data.getString("approvalStatus"));
                }
                AppModel.getAppModel().userIdentity = userIdentity;
                if (status_data.getString("userType") != null && status_data.getString("userType").equals("emp")) {
                    Home.setEmployeeType(true);
                }
            }
        }catch (Exception e){
            // Every exception, not only JSON errors, is printed and swallowed, so callers never
            // see a parse failure.
            e.printStackTrace();
        }


    }

	/**
	 * The base comes from the jad.backend.url system property when it is set, or else the built-in
	 * default; the path is appended with no separator added, so "jobs" and "/jobs" give different
	 * URLs.
	 */
	public String prepareURL(String url) {
		return System.getProperty("jad.backend.url", "https://backend.portal.example/m") + url;
	}
	
	/**
	 * Unescapes quotes, backslashes and slashes, then turns line breaks into HTML. The "\r\n"
	 * forms are replaced before the bare "\n" forms, so a Windows line break gives a single <br>
	 * with no stray carriage return. For example "a\nb" becomes "a<br>b", whether the break is a
	 * real newline or an escaped one.
	 */
	public String fixDescriptionText(String obj) {
		return obj.replace("\\\"", "\"").replace("\\\\", "\\")
				.replace("\\/", "/").replace("\\r\\n", "<br>")
				.replace("\r\n", "<br>").replace("\\n", "<br>")
				.replace("\n", "<br>").replace("\\t", "\t").replace("\t", "\t");
	}


}
