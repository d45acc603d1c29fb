/*
 * Lets a user request a password reset by email. Submit sends the typed address to the server, any
 * successful reply is shown raw in an AlertBox, and the cancel image goes back.
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.services.BaytServiceManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ForgotPassword extends Activity implements IHttpRequester {
	EditText other_email;
	ImageView reg_btnCancel;
	Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);

		other_email = (EditText) findViewById(R.id.other_email);

		reg_btnCancel = (ImageView) findViewById(R.id.reg_btnCancel);
		reg_btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetPassword();
			}
		});

	}

	private void resetPassword() {
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("otheremail", other_email.getText().toString());
		// The address is URL-encoded into the query string of a GET; request code 108 is attached
		// but the success handler never checks it.
		String url = "/auth/forgot-password/?email=" + URLEncoder.encode(other_email.getText().toString());
		final BaytServiceManager task = new BaytServiceManager();
		task.execute(url, 108, this, "GET", null);
	}

	@Override
	public void onRequestSuccess(String json, int request_code) {
		Log.d("mydebug", "response is : " + json);
		// Shows the response body unparsed as the alert text, whatever the request code.
		AlertBox ab = new AlertBox(this);
		ab.showAlertBox(json);
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {

	}
}
