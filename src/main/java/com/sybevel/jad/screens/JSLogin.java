/*
 * Signs a user in through an OAuth2 authorization-code redirect and then sends them to the screen
 * for their account type. The sign-in button and the register link both open pages in an external
 * browser. The redirect comes back to this activity as an ACTION_VIEW intent whose data carries a
 * "code" query parameter, which onNewIntent handles. callAccessTokenApi trades that code for
 * access and id tokens on a background thread, then posts the access token as sso_token through
 * BaytServiceManager with request code 47. onRequestSuccess reads the user identity held in
 * AppModel, saves the tokens when the account is approved, and either moves on or shows an error
 * dialog.
 */
package com.sybevel.jad.screens;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.common.HttpConnectionClass;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.common.ObscuredSharedPreferences;
import com.sybevel.jad.employer.EmpHome;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.services.BaytServiceManager;
import com.sybevel.jad.util.Farsi;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSLogin extends CustomActivity implements IHttpRequester, android.view.View.OnClickListener,
		FolderLayout.IFolderItemListener {

	/**
	 * Login context passed by the caller in the "key" extra. It starts empty, so the equals checks
	 * in onCreate never meet null, and the register link keeps its layout visibility when no extra
	 * is given.
	 */
	String tag = "";
    public static final String AUTH = "authentication";

	private TextView registerLink;
    private ImageView smarPass_btn;
	private Typeface tf;
    private AsyncTask<String, String, String> mAsyncTask;
    private AsyncTask<String, String, String> loginWithSp;
    /**
     * Authorization code taken from the redirect URI. If the URI has no "code" parameter this is
     * null, and string concatenation then sends the literal text "null" in the token request body.
     */
    private String smartPassCode;
    /**
     * The tokens are written on the background thread in doInBackground and read on the UI thread
     * in onPostExecute, onRequestSuccess and login. AsyncTask makes the background writes visible
     * to onPostExecute.
     */
    private String accessToken;
    private String id_token;

    private String smartPassAuthorizeUrl = "https://stage.smartpass.government.net.ae/secure/oauth2/authorize?realm=/TRA&response_type=code&scope=openid%20uuid%20idn%20firstnameEN%20lastnameEN%20firstnameAR%20lastnameAR%20gender%20nationalityEN%20dob%20mobile%20email%20maritalStatus%20occupationEN%20degreeDescriptionEN%20fieldOfStudyEN%20adsicUserName&client_id=YOUR_CLIENT_ID&acr_values=usernamepassword_chain&state=l432hal2kjfdsdsa&locale=en&redirect_uri=jad://smartpass&lang=en&acr=usernamepassword_chain&lang=en&acr=usernamepassword_chain&lang=en";

	@Override
	protected void onResume() {
		// Reapplies the stored language every time the activity comes back to the foreground, so a
		// language changed elsewhere takes effect on resume.
		super.onResume();
		updateLangLocale();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only view intents are handled. An ACTION_VIEW intent without a data URI would throw
        // NullPointerException on getQueryParameter.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            smartPassCode = intent.getData().getQueryParameter("code");
            callAccessTokenApi();
        }
    }

    /**
     * Builds two background tasks around the access token. The first runs at once: it posts the
     * authorization code to the token endpoint, whose URL the jad.smartpass.token.url system
     * property can override, and then passes the access token to BaytServiceManager. The second is
     * stored in loginWithSp: it posts the token directly and, on a 200–202 reply, parses the login
     * info and calls login().
     */
    @SuppressLint("StaticFieldLeak")
    private void callAccessTokenApi() {
        mAsyncTask = new AsyncTask<String, String, String>() {
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The dialog cannot be dismissed by the back key or by touching outside it, so it
                // blocks the screen until onPostExecute closes it.
                progressDialog = ProgressDialog.show(JSLogin.this, "", "", false, false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                HttpConnectionClass connectionClass = new HttpConnectionClass(JSLogin.this);
                connectionClass.sendPostRequest(
                    System.getProperty("jad.smartpass.token.url", "https://stage.smartpass.government.net.ae/secure/oauth2/access_token"),
                    "grant_type=authorization_code&code=" + smartPassCode + "&realm=/TRA&redirect_uri=jad://smartpass",
                    false);
                try {
                    // The reply body is read from the static HttpConnectionClass.responseJson
                    // rather than from a return value, and it is cleared after a successful parse
                    // so the next request does not see it. If the body is not JSON or lacks a key,
                    // the JSONException is only printed, the static body stays, and any token not
                    // yet parsed keeps its earlier value.
                    JSONObject resultJsonObject = new JSONObject(HttpConnectionClass.responseJson);
                    accessToken = resultJsonObject.getString("access_token");
                    id_token = resultJsonObject.getString("id_token");
                    HttpConnectionClass.responseJson = "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The return value carries nothing; the results travel through the token fields.
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Request code 47 routes the reply to case 47 in onRequestSuccess. The posted
                // sso_token is whatever accessToken holds after the exchange.
                String session_url = "/auth/sso_session/";
                Map<String, String> postValues = new HashMap<String, String>();
                postValues.put("sso_token", accessToken);
                BaytServiceManager task = new BaytServiceManager();
                task.execute(session_url, 47, JSLogin.this, "POST", postValues);
            }
        };
        mAsyncTask.execute();

        loginWithSp = new AsyncTask<String, String, String>() {
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog = ProgressDialog.show(JSLogin.this, "", "", false, false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                HttpConnectionClass connectionClass = new HttpConnectionClass(JSLogin.this);
                int responseCode = connectionClass.sendPostRequest(
                    "https://api.jobs.abudhabi.ae/m/auth/sso_session/",
                    "sso_token=" + accessToken,
                    true);
                // Only 200, 201 and 202 count as success. Any other code gives an empty string,
                // which onPostExecute treats as no login.
                if (responseCode >= 200 && responseCode <= 202) {
                    return HttpConnectionClass.responseJson;
                } else {
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // If parsing fails, the error is only printed and login() still runs, using
                // whatever identity AppModel already holds.
                if (!result.isEmpty()) {
                    try {
                        JSONObject jsObject = new JSONObject(result);
                        BaytServiceManager.parseLoginINfo(jsObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    login();
                }
            }
        };
    }

    /**
     * Saves both tokens to the obscured SESSION_STATE store, even when the account is not
     * approved, and then routes the user by the identity in AppModel. apply() writes to disk
     * asynchronously, unlike the commit() in onRequestSuccess. An approved "emp" user goes to
     * EmpHome and any other approved user to Home, and both paths finish this screen. A missing
     * approvalStatus or userType key throws NullPointerException.
     */
    private void login() {
        SharedPreferences store = new ObscuredSharedPreferences(JSLogin.this, getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE));
        SharedPreferences.Editor editor = store.edit();
        editor.putString("access_token", accessToken);
        editor.putString("id_token", id_token);
        editor.apply();
        HashMap<String, String> userData = AppModel.getAppModel().userIdentity;
        userData.get("userType").toString();
        if (userData.get("approvalStatus").toString().equals("approved")) {
            Home.setUserLoggedIn(true);
            if (userData.get("userType").equals("emp")) {
                Intent nexit = new Intent(JSLogin.this, EmpHome.class);
                startActivity(nexit);
                finish();
            } else {
                Intent nexit = new Intent(JSLogin.this, Home.class);
                startActivity(nexit);
                finish();
            }
        } else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(JSLogin.this);
            builder1.setMessage(R.string.login_error_msg);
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
    }

	/**
	 * Loads preferredLanguage (default "en") into AppModel and sets it as both the JVM default
	 * locale and the base context's resource locale. Later getString calls and layout choices then
	 * use that language.
	 */
	private void updateLangLocale() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(JSLogin.this);
		AppModel.getAppModel().preferredLanguage = preferences.getString("preferredLanguage", "en");
		Locale locale = new Locale(AppModel.getAppModel().preferredLanguage);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String screen_title_txt = getString(R.string.sign_in);
		tf = Farsi.GetFarsiFont(this);
		AppModel.fix_language(screen_title, screen_title_txt, tf);
		// The language must be loaded before isLanguageEnglish chooses between the English and
		// Arabic layouts below.
		updateLangLocale();
		EasyTracker.getInstance().setContext(this);
		// Any earlier session is marked logged out until a new login succeeds.
		Home.setUserLoggedIn(false);

		if (AppModel.getAppModel().isLanguageEnglish()) {
			setContentView(R.layout.js_login);
		} else {
			setContentView(R.layout.ar_js_login);
		}
        smarPass_btn = (ImageView) findViewById(R.id.sp_btn);
        smarPass_btn.setOnClickListener(this);
		registerLink = (TextView) findViewById(R.id.link_to_register);

		Intent i = getIntent();
		if (i.hasExtra("key")) {
			tag = i.getStringExtra("key");
		}

		// "emp" hides the register link and "user" shows it. Any other value leaves the link as
		// the layout defines it.
		if (tag.equals("emp")) {
			registerLink.setVisibility(View.GONE);
		} else if (tag.equals("user")) {
			registerLink.setVisibility(View.VISIBLE);
		}

		registerLink.setClickable(true);
		registerLink.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Login");
	}

	/**
	 * Only request code 47 is handled and other codes are ignored. The json argument is not read;
	 * the outcome comes from AppModel.userIdentity, and a missing approvalStatus or userType key
	 * throws NullPointerException.
	 */
	@Override
	public void onRequestSuccess(String json, int request_code) {
		switch (request_code) {
            // SSO session request
            case 47:
                SharedPreferences hpref = new ObscuredSharedPreferences(JSLogin.this, getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE));
                hpref.edit();
                HashMap<String, String> userData = AppModel.getAppModel().userIdentity;
                userData.get("userType").toString();

                if (userData.get("approvalStatus").toString().equals("approved")) {
                    SharedPreferences store = new ObscuredSharedPreferences(JSLogin.this, getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE));
                    SharedPreferences.Editor storeession = store.edit();
                    storeession.putString("access_token", accessToken);
                    storeession.putString("id_token", id_token);
                    // commit() writes synchronously, so the tokens are stored before the screen is
                    // left.
                    storeession.commit();
                    Home.setUserLoggedIn(true);
                    if (userData.get("userType").equals("emp")) {
                        Intent nexit = new Intent(JSLogin.this, EmpHome.class);
                        startActivity(nexit);
                        finish();
                    } else finish();
                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(JSLogin.this);
                    builder1.setMessage(R.string.login_error_msg);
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
		}

	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		// Failures are only printed, and the user stays on this screen with no message.
		System.out.println("Login onRequestFailure " + error_code);
	}

	@Override
	public void OnFileClicked(File clickedFile) {

	}

	@Override
	public void OnCannotFileRead(File file) {

	}

	@Override
	public void onClick(View v) {
		// Both checks run on every click, but only one id can match.
		if (v.getId() == R.id.link_to_register) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://smartpass.government.ae/index-en.html/register"));
            startActivity(browserIntent);
		}

        if (v.getId() == R.id.sp_btn) {
            // AppModel's locale is inserted as a path segment of the login-type page URL, so the
            // web flow opens in the app's language.
            String loginTypeUrl = "https://jobs.abudhabi.ae/"+AppModel.getAppModel().getLocale()+"/login-type/?action=login";
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(loginTypeUrl));
            startActivity(browserIntent);
        }
	}

	/**
	 * Back always opens Home instead of the previous screen. FLAG_ACTIVITY_CLEAR_TOP reuses a Home
	 * already in the task and closes the activities above it, this one included. super is not
	 * called, so this activity is not finished directly.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(JSLogin.this, Home.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes every activity result to the Facebook client held in AppModel, whatever the
		// request code.
		AppModel.getAppModel().facebook.authorizeCallback(requestCode, resultCode, data);
	}
}
