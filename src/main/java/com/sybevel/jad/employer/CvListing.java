/*
 * Requests the first page of applicant CVs for the job and status ids passed in the intent. On
 * success it forwards the raw JSON to CVList with tag "cv_listing", which reads the "cvs" array.
 * The request starts in onCreate, and its response comes back under code 132.
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.services.BaytServiceManager;

public class CvListing extends Activity implements IHttpRequester {
	String job_id, status_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_listing);
		job_id = this.getIntent().getExtras().getString("job_id");
		status_id = this.getIntent().getExtras().getString("status_id");
		// Shows both ids in a toast each time the screen is created.
		Toast.makeText(getApplicationContext(), job_id + "     " + status_id, Toast.LENGTH_LONG).show();

		getCvsList();
	}

	@Override
	public void onRequestSuccess(String json, int request_code) {
		switch (request_code) {
		case 132:
			Intent in = new Intent(getApplicationContext(), CVList.class);
			in.putExtra("json", json);
			in.putExtra("tag", "cv_listing");
			startActivity(in);
			break;

		default:
			break;
		}
	}

	/**
	 * A failed request is ignored, so CVList is never opened and no message appears.
	 */
	@Override
	public void onRequestFailure(int error_code, int request_code) {
	}

	private void getCvsList() {
		BaytServiceManager task = new BaytServiceManager();
		task.progressMsg = "CVs Listing...";
		// Only page 1 is requested, and the ids go into the query string as given.
		task.execute("/emp/job/applicants/cvs/listing/?jb_id=" + job_id + "&status_id=" + status_id + "&page=1",
				132, this, "GET", null);

	}
}
