/*
 * Sign-in screen for the employer side. Tapping Login posts the typed username and password, with
 * the device's push registration id, to /auth/session2/ through BaytServiceManager, with this
 * activity as the requester. A successful answer stores both fields in the SESSION_STATE
 * preferences through ObscuredSharedPreferences and opens EmpHome; a failed one is ignored. The
 * other buttons lead to Home (closing this screen), ForgotPassword or Registration.
 */
package com.sybevel.jad.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.common.ObscuredSharedPreferences;
import com.sybevel.jad.employer.EmpHome;
import com.sybevel.jad.employer.ForgotPassword;
import com.sybevel.jad.employer.Registration;
import com.sybevel.jad.services.BaytServiceManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;

public class Login extends Activity implements IHttpRequester {

	public static String previousLoginTime;

	ImageView btnCancel;
	private EditText username;
	private EditText password;
	Button btnReg;
	Button btnLogin;
	Button btnforgotpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every view below is looked up in emp_login; an id missing from that layout gives null
		// and fails at setOnClickListener.
		setContentView(R.layout.emp_login);
		btnforgotpassword = (Button) findViewById(R.id.btnforgotpassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		username = (EditText) findViewById(R.id.emp_name);
		password = (EditText) findViewById(R.id.emp_password);
		btnReg = (Button) findViewById(R.id.btnReg);

		btnCancel = (ImageView) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Home is started and this screen is finished, so back does not return to the
				// login form.
				Intent in = new Intent(getApplicationContext(), Home.class);
				startActivity(in);
				finish();
			}
		});

		btnforgotpassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(),
						ForgotPassword.class);
				startActivity(in);
			}
		});

		btnReg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent nexit = new Intent(Login.this, Registration.class);
				Login.this.startActivity(nexit);
			}
		});


		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty registration id means this device is not yet registered. Registration
				// runs asynchronously, so this login request still sends the empty id.
				String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
	     		if (regId.equals("")) {
	     			GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
	     		}
				String user_name = username.getText().toString();
				String user_password = password.getText().toString();
				Map<String, String> postValues = new HashMap<String, String>();
				postValues.put("username", user_name);
				postValues.put("password", user_password);
				postValues.put("android_registration_id", regId);
				BaytServiceManager task = new BaytServiceManager();
				// Request code 0 is the only request this screen issues, so the callbacks do not
				// check request_code.
				task.execute("/auth/session2/", 0, Login.this, "POST",postValues);
				// The event is sent on every tap, before the server answers, so it counts attempts
				// rather than successful logins.
				EasyTracker.getTracker().trackEvent("Session", "Login", "with user/pwd", 0L);
			}

		});

	}

	/**
	 * A failed login leaves the form as it is and shows no message.
	 */
	@Override
	public void onRequestFailure(int error, int request_code) {

	}

	/**
	 * Any successful response opens EmpHome. The json body is not read here.
	 */
	@Override
	public void onRequestSuccess(String json, int request_code) {
		// The fields are read again here, not taken from the request, so text edited while the
		// request ran is what gets stored. commit writes the values before EmpHome is started.
		new ObscuredSharedPreferences(this, getSharedPreferences("SESSION_STATE", MODE_PRIVATE)).edit()
				.putString("username", username.getText().toString())
				.putString("password", password.getText().toString()).commit();
		Intent in = new Intent(getApplicationContext(), EmpHome.class);
		// Login is not finished, so going back from EmpHome returns to this form.
		startActivity(in);
	}

}
