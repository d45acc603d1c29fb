/*
 * Shows the details of one job the user has applied to and lets them withdraw the application.
 * updateView inflates the English layout or its ar_ variant, finds the job by the appliedJobId
 * intent extra in the shared AppModel applied-job list, fills the views, and stores the job id in
 * the unapply button's tag. Clicking that button sends an unapply GET request with request code
 * 22. The success callback removes the job from the shared list, updates the cache and closes the
 * screen.
 */
package com.sybevel.jad.screens;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.Jobs;
import com.sybevel.jad.services.BaytServiceManager;
import com.google.analytics.tracking.android.EasyTracker;

public class AppliedJobDetail extends CustomActivity implements IHttpRequester {

	TextView jobTitle;
	TextView jobRegionAndCompany;

	TextView job_count_of_app;
	TextView job_posted_date;
	TextView job_applied_date;
	TextView job_otherApplicationsCount;
	TextView job_viewedApplications;
	TextView job_isMyApplicationViewed;
	ImageView  job_cv_rel_prog;
	TextView label;

	ImageButton unapply_job;

	/**
	 * Read from the appliedJobId intent extra; 0 if the extra is absent.
	 */
	int jobId;

	Jobs appliedJobModel;

	/**
	 * A configuration change re-runs updateView, which inflates the layout again and rebinds every
	 * view field.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateView();
	}

	@Override
	protected void onStart() {

		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Job Application Detail");
	}

	/**
	 * Rebuilds the whole screen, so it can run repeatedly. Every field that holds a view must be
	 * looked up again after setContentView.
	 */
	private void updateView(){

		if(AppModel.getAppModel().isLanguageEnglish()) 
			setContentView(R.layout.job_application_detail);
		else
			setContentView(R.layout.ar_job_application_detail);

		String title = getString(R.string.txt_job_applications_detail);
		AppModel.fix_language(screen_title, title, tf);


		jobId = getIntent().getIntExtra("appliedJobId", 0);


		label =(TextView)findViewById(R.id.jobAppliedOnText);
		AppModel.fix_language(label, getString(R.string.appliedOn), tf);
		label =(TextView)findViewById(R.id.jobStatusText);
		AppModel.fix_language(label, getString(R.string.status), tf);


		// label now refers to the status caption, so only that caption is made bold.
		label.setTypeface(null, Typeface.BOLD);

		label =(TextView)findViewById(R.id.jobPostedOnText);
		AppModel.fix_language(label, getString(R.string.postedOn), tf);


		jobTitle = (TextView)findViewById(R.id.jobTitle);
		jobRegionAndCompany = (TextView)findViewById(R.id.jobRegionAndCompany);

		job_posted_date = (TextView)findViewById(R.id.job_posted_date);
		job_applied_date = (TextView)findViewById(R.id.job_applied_date);
		job_otherApplicationsCount = (TextView)findViewById(R.id.job_other_app_count);
		job_viewedApplications = (TextView)findViewById(R.id.job_viewed_app);
		job_isMyApplicationViewed = (TextView)findViewById(R.id.job_is_app_viewed);
		job_cv_rel_prog = (ImageView)findViewById(R.id.job_cv_rel_prog);

		unapply_job = (ImageButton)findViewById(R.id.btnUnApply);
		unapply_job.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ImageButton btn = (ImageButton)v;
				Object jobID = btn.getTag();
				UnApplyJob((Integer)jobID);
			}});

		// The loop has no break, so the last matching entry wins. If nothing matches,
		// appliedJobModel keeps its earlier value, which is null on first creation, and the views
		// are left unfilled.
		for(int i=0; i < AppModel.getAppModel().appliedJobList.size(); i++) {
			if(jobId == AppModel.getAppModel().appliedJobList.get(i).jobID){
				appliedJobModel = AppModel.getAppModel().appliedJobList.get(i);
			}
		}

		if(appliedJobModel != null){
			jobTitle.setText(appliedJobModel.jobTitle);
			jobRegionAndCompany.setText(appliedJobModel.companyName + " - " + appliedJobModel.region);
			job_applied_date.setText(appliedJobModel.appliedDate);
			job_posted_date.setText(appliedJobModel.postedOnDate);
			// Negative counts are not displayed, so the layout's own text stays in place.
			if(appliedJobModel.otherApplicationsCount>=0)
				job_otherApplicationsCount.setText(Integer.toString(appliedJobModel.otherApplicationsCount));
			if(appliedJobModel.viewedApplications>=0)
				job_viewedApplications.setText(Integer.toString(appliedJobModel.viewedApplications));
			// A viewed application shows an image. Otherwise the image is hidden and the text "Not
			// Yet" is shown.
			if(appliedJobModel.isMyApplicationViewed)
			{
				job_isMyApplicationViewed.setText("");
				job_isMyApplicationViewed.setVisibility(View.GONE);
				findViewById(R.id.job_is_app_viewed_img).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.job_is_app_viewed_img).setVisibility(View.GONE);
				job_isMyApplicationViewed.setVisibility(View.VISIBLE);
				job_isMyApplicationViewed.setText("Not Yet");
			}
			job_cv_rel_prog.setImageResource(GetProgressImageId(appliedJobModel.cvRelevance));
			// The click listener reads the job id back from this tag.
			unapply_job.setTag(appliedJobModel.jobID);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already set when that call runs.
		depthLevel = 2;
		super.onCreate(savedInstanceState);
		this.updateView();
	}

	/**
	 * Request code 22 matches the one passed to execute in UnApplyJob, so only the unapply
	 * response is handled here.
	 */
	public void onRequestSuccess(String jsonRep, int request_code) {
		if(request_code == 22){
			EasyTracker.getTracker().trackEvent("Activity", "Job Unapplied", "", 0L);
			if(AppModel.getAppModel().appliedJobList != null && AppModel.getAppModel().appliedJobList.size()>0) {
				for(Jobs job : AppModel.getAppModel().appliedJobList) {
					if(job.jobID == (Integer)unapply_job.getTag()) {
						// The break right after the removal ends the for-each loop, so the
						// iterator is never advanced over the changed list.
						AppModel.getAppModel().appliedJobList.remove(job);
						AppModel.getAppModel().setCacheObject(this, 7);
						break;
					}
				}
				// The screen closes only when the shared list was non-empty; otherwise it stays
				// open.
				finish();
			}
		}
	}
	/**
	 * Failures are ignored, so the job stays listed and the screen stays open.
	 */
	public void onRequestFailure(int error_code, int request_code){}

	public void UnApplyJob(int job_id) {
		BaytServiceManager service = new BaytServiceManager();
		// Fills the job id into the path, e.g. 42 gives "/job/unapply/?jobid=42".
		String requestURL = "/job/unapply/?jobid=$job_id".replace("$job_id", String.valueOf(job_id));
		service.execute(requestURL, 22 , this , "GET", null);
	}
	
	/**
	 * Maps a CV relevance of 1 to 5 to the matching progress image. Any other value, including 0
	 * or a negative number, falls back to progress_0.
	 */
	private int GetProgressImageId(int progress) {
		int imgId = R.drawable.progress_0;
		switch(progress)
		{
			case 1:
				imgId = R.drawable.progress_1;
				break;
			case 2:
				imgId = R.drawable.progress_2;
				break;
			case 3:
				imgId = R.drawable.progress_3;
				break;
			case 4:
				imgId = R.drawable.progress_4;
				break;
			case 5:
				imgId = R.drawable.progress_5;
				break;
			
		}
		return imgId;
	}
}
