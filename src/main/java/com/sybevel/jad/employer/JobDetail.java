/*
 * Shows one employer job, chosen by the "job_id" extra, and lets the user activate, deactivate or
 * edit it, or view its status listing. getJObDetail draws the job at once from AppModel's
 * jobsCache when it is there. It also asks BaytRequestManager to load the job, with a progress
 * indicator only on a cache miss. Replies come into onRequestSuccess by request code and either
 * redraw the view or swap the activate and deactivate buttons. The static jobDetail field holds
 * the job that diplayJobDetailView renders.
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.Jobs;
import com.sybevel.jad.screens.Home;
import com.sybevel.jad.services.BaytRequestManager;
import com.sybevel.jad.services.BaytServiceManager;
import com.sybevel.jad.services.ImageDownloadService;

import java.util.HashMap;
import java.util.Map;

public class JobDetail extends Activity implements IHttpRequester, View.OnClickListener {
	Button btnActivate;
	Button btnStatus;
	Button btnDeactivate;
	Button btnEditJob;
	private TextView jobRegionAndCompany;
	private ImageView companyImageUrl;
	private WebView jobDescription;
	private TextView descriptionHeading;
	private TextView jobTitle;
	private String job_id;
	/**
	 * Static, so it is shared by every instance and outlives this activity; a cache miss leaves
	 * the last assigned job in place.
	 */
	public static Jobs jobDetail;
	ImageView jobdetails_BackBtn;
	ImageView jobdetails_HomeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(AppModel.getAppModel().isLanguageEnglish()){
			setContentView(R.layout.emp_job_detail);
		}else{
			setContentView(R.layout.ar_emp_job_detail);
		}
		// Throws if the intent has no extras; the id must also be a decimal integer, since
		// Integer.parseInt reads it later.
		job_id = getIntent().getExtras().getString("job_id");
		btnActivate = (Button) findViewById(R.id.btnActivate);
		btnDeactivate = (Button) findViewById(R.id.btnDeactivate);
		jobdetails_HomeBtn = (ImageView) findViewById(R.id.jobdetails_HomeBtn);
		jobdetails_BackBtn = (ImageView) findViewById(R.id.jobdetails_BackBtn);
		jobTitle = (TextView) findViewById(R.id.jobTitle);
		jobRegionAndCompany = (TextView) findViewById(R.id.jobRegionAndCompany);
		descriptionHeading = (TextView) findViewById(R.id.description_heading);
		jobDescription = (WebView) findViewById(R.id.jobDescription);
		companyImageUrl = (ImageView) findViewById(R.id.companyImageUrl);
		companyImageUrl.setVisibility(View.GONE);

		btnStatus = (Button) findViewById(R.id.btnStatus);
		btnEditJob = (Button) findViewById(R.id.btnEditJob);

		btnActivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Map<String, String> postValues = new HashMap<String, String>();
				// The job id goes in both the URL path and the posted values; a success with code
				// 129 hides Activate and shows Deactivate.
				postValues.put("job_id", job_id);
				final BaytServiceManager task = new BaytServiceManager();
				task.progressMsg = "Job is Activiting...";
				task.execute("/emp/job/activation/" + job_id + "/", 129, JobDetail.this, "POST", postValues);
			}
		});
		
		btnEditJob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(), PostJob.class);
				in.putExtra("type", "edit");
				in.putExtra("job_id", job_id);
				startActivity(in);
			}
		});

		btnDeactivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Map<String, String> postValues = new HashMap<String, String>();
				postValues.put("job_id", job_id);
				final BaytServiceManager task = new BaytServiceManager();
				task.progressMsg = "Job is Activiting...";
				// Code 136 routes the reply to the branch that swaps the buttons back.
				task.execute("/emp/job/deactivation/" + job_id + "/", 136, JobDetail.this, "POST", postValues);
			}
		});
		jobdetails_HomeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(), Home.class);
				startActivity(in);
			}
		});
		btnStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final BaytServiceManager task = new BaytServiceManager();
				task.progressMsg = "Status Listing...";
				// Code 131 passes the raw reply and the job id on to StatusListing.
				task.execute("/emp/job/statuses/listing/" + job_id + "/", 131, JobDetail.this, "GET", null);
			}
		});
		jobdetails_BackBtn.setOnClickListener(this);
		getJObDetail();

	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so the job loads twice on first open; later
		// resumes, such as a return from the edit screen, reload it.
		super.onResume();
		// Need to refresh the data
		getJObDetail();
	}

	/**
	 * call back method for http success
	 */
	@Override
	public void onRequestSuccess(String json, int request_code) {
		switch (request_code) {
		case 4:
			Log.d("key: ", "Job Detail" + json);
			// Rereads the cache instead of parsing json, and redraws only for a job with a
			// non-zero jobID; for example, a cached job with jobID 0 leaves the screen unchanged.
			int jobId = Integer.parseInt(job_id);
			if (AppModel.getAppModel().jobsCache.containsKey(jobId)) {
				jobDetail = AppModel.getAppModel().jobsCache.get(jobId);
			}
			if (jobDetail != null && jobDetail.jobID != 0) {
				diplayJobDetailView();
			}
			break;
		case 131:
			Log.d("key: ", "Status List" + json);
			Intent in = new Intent(getApplicationContext(), StatusListing.class);
			in.putExtra("json", json);
			in.putExtra("job_id", job_id);
			startActivity(in);
			break;
		case 129:
			Log.d("key: ", "Job Activate" + json);
			Toast.makeText(getApplicationContext(), getString(R.string.activejob), Toast.LENGTH_LONG).show();
			btnActivate.setVisibility(View.GONE);
			btnDeactivate.setVisibility(View.VISIBLE);
			break;
		case 136:
			Log.d("key: ", "Job DeActivate" + json);
			Toast.makeText(getApplicationContext(), getString(R.string.deactivejob), Toast.LENGTH_LONG).show();
			btnActivate.setVisibility(View.VISIBLE);
			btnDeactivate.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		switch (request_code) {
		// Only codes 128, 131 and 129 are logged; any other code, including 136, is passed over.
		case 128:
			Log.d("key: ", "JOb Detail Fail");
			break;
		case 131:
			Log.d("key: ", "Status List Fail");
			System.out.println("Status List Fail");
			break;
		case 129:
			Log.d("key: ", "JOb Activate Fail");
			break;
		default:
			break;
		}
	}

	private void getJObDetail() {
		boolean showProgress = true;
		int jobId = Integer.parseInt(job_id);
		// On a cache hit the job is drawn at once, and the load still runs but without a progress
		// indicator.
		if (AppModel.getAppModel().jobsCache.containsKey(jobId)) {
			jobDetail = AppModel.getAppModel().jobsCache.get(jobId);
			diplayJobDetailView();
			showProgress = false;
		}
		BaytRequestManager.loadJob(JobDetail.this, jobId, showProgress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.jobdetails_BackBtn:
			onBackPressed();
			break;
		}
	}

	public void diplayJobDetailView() {
		// Only isActive equal to 1 counts as active and shows Deactivate; any other value shows
		// Activate.
		if (jobDetail.isActive==1) {
			btnActivate.setVisibility(View.GONE);
			btnDeactivate.setVisibility(View.VISIBLE);
		} else {
			btnActivate.setVisibility(View.VISIBLE);
			btnDeactivate.setVisibility(View.GONE);
		}

		jobTitle.setText(jobDetail.jobTitle);
		jobRegionAndCompany.setText(jobDetail.companyName + " - " + jobDetail.region);
		// The description HTML is wrapped in a minimal left-aligned page and loaded as UTF-8 with
		// no base URL.
		String header = "<!DOCTYPE html><html><head></head><body style=\"text-align:left\">";
		jobDescription.loadDataWithBaseURL(null, header + jobDetail.jobDescription + "</body>", "text/html; charset=UTF-8", "UTF-8", null);
		// The logo is fetched only when companyLogo is not the empty string; the download is given
		// code 4 and this activity, the same code the job-detail branch handles.
		if (!"".equals(jobDetail.companyLogo)) {
			ImageDownloadService getLogo = new ImageDownloadService();
			getLogo.execute(jobDetail.companyLogo, companyImageUrl, null, 4, this);
		}

		descriptionHeading.setVisibility(View.VISIBLE);
	}
}
