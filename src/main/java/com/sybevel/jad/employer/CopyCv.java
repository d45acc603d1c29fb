/*
 * Copies a CV into a folder by posting to the server as soon as the screen is created, then shows
 * the server's reply as a toast. The key extra decides whether the request names an existing
 * folder by id or sends a folder title. The response comes back through the IHttpRequester
 * callbacks and is matched by request code 127.
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.services.BaytServiceManager;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyCv extends Activity implements IHttpRequester {
	/**
	 * All four come from intent extras; key decides whether folder_id or folder_title is sent.
	 */
	private String cv_id, folder_id, key, folder_title;
	ImageView reg_btnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cv_id = this.getIntent().getExtras().getString("cv_id");
		folder_id = this.getIntent().getExtras().getString("folder_id");
		folder_title = this.getIntent().getExtras().getString("folder_title");
		key = this.getIntent().getExtras().getString("key");

		setContentView(R.layout.copy_cv);
		reg_btnCancel = (ImageView) findViewById(R.id.reg_btnCancel);

		reg_btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		copyCv();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Copy CV");
	}

	@Override
	public void onRequestSuccess(String json, int request_code) {

		switch (request_code) {
		case 127:
			Log.d("key: ", "Copy cv Successfully " + json);
			JSONObject obj;
			try {
				obj = new JSONObject(json);

				// Only the first element of the share_cv array is read. Its message may contain
				// HTML, which Html.fromHtml(...).toString() turns into plain text for the toast.
				JSONArray json_arr = obj.getJSONArray("share_cv");
				JSONObject obj_new = json_arr.getJSONObject(0);
				String message = obj_new.getString("message");
				Toast.makeText(getApplicationContext(), Html.fromHtml(message).toString(), Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		// Failures are only logged, so the user sees no message.
		Log.d("key: ", "Copy cv Fail ");
	}

	private void copyCv() {
		// With key "list" the CV goes to the folder given by folder_id; any other key sends
		// folder_title instead. Both branches use the same endpoint and request code 127, so
		// onRequestSuccess handles them alike.
		if (key.equals("list")) {
			Map<String, String> postValues = new HashMap<String, String>();
			postValues.put("cvid", cv_id);
			postValues.put("folder_id", folder_id);

			BaytServiceManager task = new BaytServiceManager();
			task.progressMsg = "CV Coping...";
			task.execute("/emp/cv/copy/", 127, this, "POST", postValues);

		} else {
			Map<String, String> postValues = new HashMap<String, String>();
			postValues.put("cvid", cv_id);
			postValues.put("folder_title", folder_title);

			BaytServiceManager task = new BaytServiceManager();
			task.progressMsg = "CV Coping...";
			task.execute("/emp/cv/copy/", 127, this, "POST", postValues);
		}
	}
}
