/*
 * Shows the user's job applications split into an active and an expired tab. onCreate wires the
 * two tab buttons and loads the cached list for code 7 into the shared AppModel.appliedJobList
 * when that list is empty. It shows the active tab if the list has entries, then starts a GET to
 * "/jobs/applications/". onRequestSuccess replaces the model list from the reply, rebuilds the
 * active tab and calls setCacheObject. The tab methods filter the model list by jobStatus into
 * copy_appliedJobList, whose positions the row tags index in onClick.
 */
package com.sybevel.jad.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.Jobs;
import com.sybevel.jad.services.BaytServiceManager;
import com.sybevel.jad.util.Farsi;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobApplication extends CustomActivity implements IHttpRequester,
		View.OnClickListener {

	private ListView jobAppListView;
	private JobApplicationAdapter adapter;
	private String request_url;
	/**
	 * Filtered part of AppModel.appliedJobList for the selected tab; onClick reads rows from it by
	 * position, so it has to match what the list view shows.
	 */
	private ArrayList<Jobs> copy_appliedJobList = new ArrayList<Jobs>();
	private String postData = null;
	private Button btn_activejob;
	private Button btn_expirejob;
	/**
	 * Stays set until a resume finds the job gone from the model list; while the job is still
	 * listed, the reference is kept.
	 */
	private Jobs currentlyViewedJob = null;

	/**
	 * Selects the expired tab: it hides the empty-tab message, highlights the expired button and
	 * refills copy_appliedJobList with the model entries whose jobStatus is "Expired". It then
	 * binds a new adapter over that list, or shows the no-expired-jobs message instead of the list
	 * when nothing matched.
	 */
	public void showExpiredJob() {
		findViewById(R.id.job_application_list).setVisibility(View.VISIBLE);
		TextView tv1 = (TextView) findViewById(R.id.no_active_or_expired_jobs);
		tv1.setText("");
		tv1.setVisibility(View.GONE);
		btn_expirejob.setBackgroundResource(R.drawable.activejobsbutton);
		btn_activejob.setBackgroundDrawable(null);

		// Cleared in place, so any adapter still holding this list object sees it emptied before
		// the new adapter replaces it.
		copy_appliedJobList.clear();

		for (Jobs job : AppModel.getAppModel().appliedJobList) {
			// Exact, case-sensitive match; an entry whose status is neither "Active" nor "Expired"
			// appears in neither tab.
			if (job.jobStatus.equals("Expired")) {
				copy_appliedJobList.add(job);
			}
		}

		if (copy_appliedJobList != null) {
			adapter = new JobApplicationAdapter(this,
					android.R.layout.simple_list_item_1, copy_appliedJobList);
			jobAppListView.setAdapter(adapter);
		} else {
			adapter.changeData(copy_appliedJobList);
		}

		TextView header = (TextView) findViewById(R.id.job_app_header_text);

		AppModel.fix_language(header, getString(R.string.expired_job), tf);

		if (copy_appliedJobList == null || copy_appliedJobList.size() == 0) {
			findViewById(R.id.job_application_list).setVisibility(View.GONE);
			TextView tv2 = (TextView) findViewById(R.id.no_active_or_expired_jobs);
			tv2.setVisibility(View.VISIBLE);
			tv2.setText(getString(R.string.DEFAULT_TXT_NO_EXPIRED_JOBS_APPLICATIONS));
		}
	}

	/**
	 * Same steps as showExpiredJob for jobStatus "Active". onCreate also calls it when the model
	 * already has entries, so cached jobs show before the network reply.
	 */
	public void showActiveJob() {
		btn_activejob.setBackgroundResource(R.drawable.activejobsbutton);
		btn_expirejob.setBackgroundDrawable(null);
		findViewById(R.id.job_application_list).setVisibility(View.VISIBLE);
		TextView tv1 = (TextView) findViewById(R.id.no_active_or_expired_jobs);
		tv1.setText("");
		tv1.setVisibility(View.GONE);

		copy_appliedJobList.clear();

		for (Jobs job : AppModel.getAppModel().appliedJobList) {
			if (job.jobStatus.equals("Active")) {
				copy_appliedJobList.add(job);
			}
		}

		if (copy_appliedJobList != null) {
			adapter = new JobApplicationAdapter(this,
					android.R.layout.simple_list_item_1, copy_appliedJobList);
			jobAppListView.setAdapter(adapter);
		} else {
			adapter.changeData(copy_appliedJobList);
		}

		TextView header = (TextView) findViewById(R.id.job_app_header_text);
		AppModel.fix_language(header, getString(R.string.active_job), tf);
		if (copy_appliedJobList == null || copy_appliedJobList.size() == 0) {
			findViewById(R.id.job_application_list).setVisibility(View.GONE);
			TextView tv2 = (TextView) findViewById(R.id.no_active_or_expired_jobs);
			tv2.setVisibility(View.VISIBLE);
			tv2.setText(getString(R.string.DEFAULT_TXT_NO_ACTIVE_JOBS_APPLICATIONS));
		}
	}

	/**
	 * Runs on return from AppliedJobDetail. If the job opened there has left
	 * AppModel.appliedJobList, it is removed from the shown list and the list redrawn. If the
	 * model list is then empty, the whole screen becomes the no-applications layout.
	 */
	@Override
	protected void onResume() {

		if (currentlyViewedJob != null) {
			if (!AppModel.getAppModel().appliedJobList
					.contains(currentlyViewedJob)) {

				if (copy_appliedJobList.contains(currentlyViewedJob))
					copy_appliedJobList.remove(currentlyViewedJob);

				((JobApplicationAdapter) jobAppListView.getAdapter())
						.notifyDataSetChanged();

				currentlyViewedJob = null;
				// Tests the whole model list, not only the current tab, so a tab that empties
				// while the other tab still has jobs keeps the tab view.
				if (AppModel.getAppModel().appliedJobList == null
						|| AppModel.getAppModel().appliedJobList.size() == 0) {
					setContentView(R.layout.empty_layout);

					TextView msg = (TextView) findViewById(R.id.diplayMessage);
					String str = getString(R.string.default_txt_job_applications);
					AppModel.fix_language(msg, str, tf);
					// The text is set again from Farsi.Convert after fix_language, so this last
					// call decides what is displayed.
					msg.setText(Farsi.Convert(str));
				}
			}
		}
		super.onResume();
	}

	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("My Job Applications");
	}

	/**
	 * Order matters: the views and buttons are looked up before showActiveJob can use them, and
	 * the request is started last with code 7, which onRequestSuccess checks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.job_app_list);

		String str = getString(R.string.job_applications);
		AppModel.fix_language(screen_title, str, tf);
		BaytServiceManager task = new BaytServiceManager();

		request_url = "/jobs/applications/";
		jobAppListView = (ListView) findViewById(R.id.job_application_list);
		btn_activejob = (Button) findViewById(R.id.btn_activejob);
		btn_expirejob = (Button) findViewById(R.id.btn_expirejob);

		btn_activejob.setTypeface(tf);
		btn_activejob.setText(Farsi.Convert(getString(R.string.active_job)));
		btn_expirejob.setTypeface(tf);
		btn_expirejob.setText(Farsi.Convert(getString(R.string.expired_job)));
		btn_activejob.setOnClickListener(this);
		btn_expirejob.setOnClickListener(this);

		// An empty model list is passed to getCacheObject with code 7; the size is tested again
		// below to see whether that produced entries.
		if (AppModel.getAppModel().appliedJobList.size() <= 0) {
			AppModel.getAppModel().getCacheObject(this, 7);
		}

		if (AppModel.getAppModel().appliedJobList.size() > 0) {
			showActiveJob();
			// Jobs are already on screen, so the request runs with showProgress off.
			task.showProgress = false;
		}
		// A fully transparent background (alpha 0), leaving only the active button highlighted.
		btn_expirejob.setBackgroundColor(0x00FFFFFF);

		task.execute(request_url, 7, this, "GET", postData);

	}

	/**
	 * Row adapter for Jobs. Each row's click goes to the hosting activity, and its tag is its
	 * position.
	 */
	class JobApplicationAdapter extends ArrayAdapter<Jobs> {
		public JobApplicationAdapter(Context context, int textViewResourceId,
				ArrayList<Jobs> items) {
			super(context, textViewResourceId, items);
		}

		/**
		 * Points the activity's copy_appliedJobList at obj and asks the list view to redraw.
		 */
		public void changeData(ArrayList<Jobs> obj) {
			copy_appliedJobList = obj;
			JobApplicationAdapter.this.notifyDataSetChanged();
		}

		/**
		 * Recycled rows are reused as they are, so every text and the viewed icon are set on each
		 * call. The icon is cleared explicitly when the item was not viewed, so a recycled row
		 * cannot keep the previous item's icon.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			final Jobs rowItem = getItem(position);

			if (row == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());

				// The language is read only when a new row is inflated; a recycled row keeps the
				// layout it was built with.
				if (AppModel.getAppModel().isLanguageEnglish())
					row = inflater.inflate(R.layout.job_app_item, null);
				else
					row = inflater.inflate(R.layout.ar_job_app_item, null);

			}

			TextView jobAppItemAppliedDateText = (TextView) row
					.findViewById(R.id.job_app_item_applied_date);
			AppModel.fix_language(jobAppItemAppliedDateText,
					getString(R.string.job_app_item_applied_date), tf);

			TextView jobTitleTV = (TextView) row.findViewById(R.id.alertName);
			TextView companyAndRegionTV = (TextView) row
					.findViewById(R.id.searchKey);
			TextView appliedDateTV = (TextView) row
					.findViewById(R.id.lastRunDate);

			AppModel.fix_language(jobTitleTV, rowItem.jobTitle, tf);
			AppModel.fix_language(companyAndRegionTV, rowItem.companyName
					+ " - " + rowItem.region, tf);
			AppModel.fix_language(appliedDateTV, rowItem.appliedDate, tf);

			if (rowItem.isMyApplicationViewed) {
				if (AppModel.getAppModel().isLanguageEnglish()) {
					((ImageView) row.findViewById(R.id.jobapp_viewed))
							.setImageResource(R.drawable.viewed);

				} else {
					((ImageView) row.findViewById(R.id.jobapp_viewed))
							.setImageResource(R.drawable.ar_viewed);
				}
			} else {
				((ImageView) row.findViewById(R.id.jobapp_viewed))
						.setImageDrawable(null);
			}

			// The cast needs the adapter's context to implement View.OnClickListener;
			// JobApplication does, and its default case handles row clicks.
			row.setOnClickListener((View.OnClickListener) getContext());
			row.setTag(position);
			return row;
		}
	}

	/**
	 * Dispatches by view id. Any id other than back and the two tab buttons is treated as a list
	 * row whose Integer tag indexes copy_appliedJobList.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.backButton:
			onclickbackBtn(v);
			break;
		case R.id.btn_activejob:
			showActiveJob();
			break;
		case R.id.btn_expirejob:
			showExpiredJob();
			break;
		default:
			Intent nexit = new Intent(this, AppliedJobDetail.class);
			Jobs appliedJobItem = copy_appliedJobList.get(((Integer) v.getTag())
					.intValue());
			nexit.putExtra("appliedJobId", appliedJobItem.jobID);
			nexit.putExtra("appliedDate", appliedJobItem.appliedDate);

			// Remember the opened job so onResume can drop it from the list
			// if it is no longer among the applied jobs
			currentlyViewedJob = appliedJobItem;

			startActivity(nexit);
			break;
		}

	}

	@Override
	public void onRequestSuccess(String jsonRep, int request_code) {
		// Only replies for code 7, the applications request made in onCreate, are handled.
		if (request_code != 7)
			return;

		System.out.println("JobAlerts JSON result " + jsonRep);

		// The model list is replaced only after every entry of "jobsApplied" parses. Entries with
		// jobID 0 are dropped. If parsing fails, the previous list stays.
		if (jsonRep != null && !jsonRep.equals("")) {
			try {
				JSONObject jsonObj = new JSONObject(jsonRep);
				if (jsonObj.getJSONArray("jobsApplied") != null) {
					JSONArray jobPosts = jsonObj.getJSONArray("jobsApplied");
					ArrayList<Jobs> applied = new ArrayList<Jobs>();
					for (int i = 0; i < jobPosts.length(); i++) {
						Jobs job = new Jobs(jobPosts.getJSONObject(i));
						if (job.jobID != 0)
							applied.add(job);
					}
					AppModel.getAppModel().appliedJobList = applied;
				}
			} catch (JSONException e) {

			}
		}

		// Reads the model list whether or not this reply replaced it, so after a failed parse the
		// earlier list is still shown.
		if (AppModel.getAppModel().appliedJobList == null
				|| AppModel.getAppModel().appliedJobList.size() <= 0) {

			setContentView(R.layout.empty_layout);

			TextView msg = (TextView) findViewById(R.id.diplayMessage);
			String str = getString(R.string.default_txt_job_applications);
			AppModel.fix_language(msg, str, tf);
			msg.setText(Farsi.Convert(str));

		} else {

			btn_activejob.setBackgroundResource(R.drawable.activejobsbutton);
			btn_expirejob.setBackgroundDrawable(null);
			AppModel.fix_language((TextView) findViewById(R.id.job_app_header_text), getString(R.string.active_job), tf);
			// A new list object is assigned here, unlike the tab methods, which clear in place;
			// the adapter is then rebuilt over it.
			copy_appliedJobList = new ArrayList<Jobs>();
			for (Jobs job : AppModel.getAppModel().appliedJobList) {
				if (job.jobStatus.equals("Active"))
					copy_appliedJobList.add(job);
			}

			// For example, three applications all marked "Expired" leave this list empty, so the
			// active tab shows the no-active-jobs message while the expired tab holds three rows.
			if (copy_appliedJobList != null && copy_appliedJobList.size() > 0) {
				adapter = new JobApplicationAdapter(this,
						android.R.layout.simple_list_item_1,
						copy_appliedJobList);
				jobAppListView.setAdapter(adapter);
				jobAppListView.setVisibility(View.VISIBLE);
				findViewById(R.id.no_active_or_expired_jobs).setVisibility(View.GONE);
			}
			if (copy_appliedJobList == null || copy_appliedJobList.size() == 0) {
				findViewById(R.id.job_application_list)
						.setVisibility(View.GONE);
				TextView tv2 = (TextView) findViewById(R.id.no_active_or_expired_jobs);
				tv2.setVisibility(View.VISIBLE);
				tv2.setText(getString(R.string.DEFAULT_TXT_NO_ACTIVE_JOBS_APPLICATIONS));
			}

			// Called only when the model list has entries; an empty reply does not reach this
			// call.
			AppModel.getAppModel().setCacheObject(this, request_code);
		}
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {

	}
}
