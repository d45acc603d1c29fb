/*
 * Lists jobs from a paged search. For request code 2, onCreate reads the intent extras and builds
 * "/jobs/search" with key, region, page and a page size of 10, then starts the request.
 * onRequestSuccess appends each page's posts to jobsList and records the search once in
 * AppModel.recentSearches. It also shows a footer that loads the next page while fewer jobs are
 * loaded than searchCount. The footer spinner marks a page in flight: FetchMoreJobs shows it, and
 * onRequestFailure hides it and steps pageIndex back.
 */
package com.sybevel.jad.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.adapter.JobListAdapter;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.common.SocialMedia;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.Jobs;
import com.sybevel.jad.model.SavedSearches;
import com.sybevel.jad.services.BaytServiceManager;
import com.sybevel.jad.util.Farsi;
import com.google.analytics.tracking.android.EasyTracker;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobsList extends CustomActivity implements View.OnClickListener,
		JobListAdapter.IJobListViewHandler, IHttpRequester {

	JobListAdapter adapter;

	View footer, empty_layout;

	public ArrayList<Jobs> jobsList = new ArrayList<Jobs>();

	/**
	 * False when the search was reopened from recent searches, so it is not logged a second time.
	 */
	private boolean logRecent = true;

	private String searchKey = "";
	private String regionIso = "";
	private String request_url = "";
	private String postData = null;
	private String HTTP_METHOD = "";

	private ListView list;

	/**
	 * 2 for a keyword search and 1 for recommended jobs; it picks the URL built in onCreate, the
	 * list that row clicks read and the tracked view name.
	 */
	public int request_code = 0;

	/**
	 * The page last requested: FetchMoreJobs increments it before its request, and
	 * onRequestFailure decrements it when that request fails.
	 */
	public int pageIndex = 1;

	/**
	 * Total reported by the server. It keeps its last value when a reply lacks the field, and the
	 * footer stays while fewer jobs than this are loaded.
	 */
	public int searchCount = 0;

	/**
	 * Once either social network has loaded, each job's friend count is recomputed and the list
	 * redrawn.
	 */
	protected void onResume() {
		super.onResume();
		if (jobsList != null && jobsList.size() != 0
				&& (SocialMedia.getInstance().hasFacebookLoaded() || SocialMedia.getInstance().hasLinkedinLoaded())) {

			for (Jobs j : jobsList) {
				j.RefreshFriendsCount();
			}

			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stops later pages of the same search from adding it to recentSearches again.
	 */
	boolean recentSearchLogged = false;

	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);

		// A missing extra defaults to 2, the same default onCreate uses.
		int reqcode = getIntent().getIntExtra("request_code", 2);
		if (reqcode == 2) {
			EasyTracker.getTracker().trackView("Searched Jobs List");
		} else if (reqcode == 1) {
			EasyTracker.getTracker().trackView("Recommended Jobs List");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Intent i = getIntent();
		this.request_code = i.getIntExtra("request_code", 2);

		// Set before super.onCreate, so it is already in place when the base class's onCreate
		// runs.
		depthLevel = this.request_code == 2 ? 2
				: 1;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.jobs_list);

		String str = getString(R.string.job_search);
		AppModel.fix_language(screen_title, str, tf);

		footer = View.inflate(this, R.layout.footer_layout, null);
		// Inflated once and kept; onRequestSuccess swaps it in as the whole content when no jobs
		// came back.
		empty_layout = View.inflate(this, R.layout.empty_layout, null);

		list = (ListView) findViewById(R.id.listview);
		BaytServiceManager task = new BaytServiceManager();

		HTTP_METHOD = i.getStringExtra("HTTP_METHOD");

		// Only code 2 builds a URL; for other codes, such as 1, request_url keeps its initial
		// empty value.
		switch (this.request_code) {
		case 2:

			if (i.hasExtra("searchKey"))
				searchKey = i.getStringExtra("searchKey");

			if (i.hasExtra("regionIso"))
				regionIso = i
						.getStringExtra("regionIso");

			if (i.hasExtra("page"))
				pageIndex = i
						.getIntExtra("page", 1);

			if (i.hasExtra("logRecent"))
				logRecent = i.getBooleanExtra("logRecent",
						true);

			request_url = "/jobs/search";
			// Only the key is URL-encoded. For example, key "java dev", no region, page 1 gives
			// "/jobs/search?key=java+dev&region=&page=1&per_page=10".
			request_url += "?key=" + URLEncoder.encode(searchKey);
			request_url += "&region=" + regionIso;
			request_url += "&page=" + pageIndex;
			request_url += "&per_page=10";

			break;
		}

		System.out.println("JOBLIST : request_url " + request_url);

		task.execute(request_url, this.request_code, this, HTTP_METHOD,
				postData);

	}

	/**
	 * The row tag is the position; for code 1 it indexes AppModel.recommendedJobs, otherwise
	 * jobsList.
	 */
	@Override
	public void onClick(View v) {

		Intent nexit = new Intent(this, JobDetail.class);

		Jobs jobItem = null;
		if (this.request_code == 1) {
			jobItem = AppModel.getAppModel().recommendedJobs.get(((Integer) v
					.getTag()).intValue());
		} else {
			jobItem = jobsList.get(((Integer) v.getTag()).intValue());
		}

		nexit.putExtra("JobId", jobItem.jobID);
		startActivity(nexit);
	}

	@Override
	public void onListEndApproaching() {
	}

	/**
	 * Requests the page after pageIndex with the same key and region; after page 1 it asks for
	 * page=2. The service's progress display is off, and the footer spinner shows instead, which
	 * blocks further footer taps until the reply is handled.
	 */
	private void FetchMoreJobs() {
		pageIndex++;
		request_url = "/jobs/search";
		request_url += "?key=" + URLEncoder.encode(searchKey);
		request_url += "&region=" + regionIso;
		request_url += "&page=" + pageIndex;
		request_url += "&per_page=10";

		BaytServiceManager task = new BaytServiceManager();

		task.showProgress = false;

		task.execute(request_url, 2, this, "GET",
				postData);

		final ProgressBar moreJobsProgress = (ProgressBar) footer
				.findViewById(R.id.progressMoreJobs);
		moreJobsProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRequestSuccess(String jsonrep, int request_code) {

		// Only code 2 replies are handled; other codes leave the screen unchanged.
		switch (request_code) {
		case 2:

			try {

				if (jsonrep != null && !jsonrep.equals("")) {
					JSONObject jsonObj = new JSONObject(jsonrep);

					if (!jsonObj.isNull("searchCount")) {
						searchCount = jsonObj.getInt("searchCount");
					}

					// The title shows the total across all pages, not the number loaded so far.
					screen_title.setText(searchCount + " "
							+ getString(R.string.job_results_found));

					if (jsonObj.getJSONArray("jobPosts") != null) {
						JSONArray jobPosts = jsonObj.getJSONArray("jobPosts");

						for (int i = 0; i < jobPosts.length(); i++) {

							JSONObject jsonO = jobPosts.getJSONObject(i);

							// Empty objects are skipped and the others appended, so pages build up
							// in jobsList.
							if (jsonO.length() > 0) {
								Jobs currentJob = new Jobs(jsonO);
								jobsList.add(currentJob);
							}
						}
					}

					// Logged only for a non-empty key and only on the first parsed reply, so
					// fetching page 2 or 3 adds no further entry.
					if (logRecent && !searchKey.equals("")) {
						if (!recentSearchLogged) {
							SavedSearches searchItem = new SavedSearches();
							searchItem.searchKey = searchKey;
							searchItem.region = regionIso;
							searchItem.totalResults = searchCount;

							AppModel.getAppModel().recentSearches
									.add(searchItem);
							recentSearchLogged = true;
						}
					}
				}
			} catch (JSONException e) {

			}

			System.out.println("jobsList size " + jobsList.size());

			// Because jobsList accumulates, this applies only when no page so far has produced a
			// job.
			if (jobsList == null || jobsList.size() == 0) {
				setContentView(empty_layout);

				TextView displayMessage = (TextView) empty_layout
						.findViewById(R.id.diplayMessage);
				String msg = getString(R.string.msg_noCVToDisplay);
				AppModel.fix_language(displayMessage, msg, tf);
				displayMessage.setText(Farsi.Convert(msg));

			} else {

				// Removed first and added back only while jobs remain, so the footer is never
				// attached twice. With searchCount 25 and pages of 10, 10 and 5, the footer stays
				// at 10 and 20 loaded and is gone at 25.
				list.removeFooterView(footer);

				if (jobsList.size() < searchCount) {
					list.addFooterView(footer, null, false);

					final TextView moreJobs = (TextView) footer
							.findViewById(R.id.footerTextView);
					String str = getString(R.string.footer_text);
					AppModel.fix_language(moreJobs, str, tf);

					footer.findViewById(R.id.progressMoreJobs)
							.setVisibility(View.INVISIBLE);

					moreJobs.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// The visible spinner marks a page in flight, so repeated taps request
							// at most one page at a time.
							if (footer.findViewById(R.id.progressMoreJobs)
									.getVisibility() != View.VISIBLE)
								FetchMoreJobs();
						}
					});

				}

				// The first page shown creates the adapter over jobsList. Later pages append to
				// that same list, so a redraw is enough.
				if (adapter == null) {
					adapter = new JobListAdapter(this,
							android.R.layout.simple_list_item_1, jobsList);
					list.setAdapter(adapter);
				} else {
					list.invalidate();
				}

			}
			break;

		}
	}

	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Hides the footer spinner so the next page can be requested again; a failed next page is
	 * taken back, so that page is the one requested.
	 */
	@Override
	public void onRequestFailure(int responce_code, int request_code) {
		final ProgressBar moreJobsProgress = (ProgressBar) footer
				.findViewById(R.id.progressMoreJobs);
		if (moreJobsProgress.getVisibility() == View.VISIBLE)
			pageIndex--;
		moreJobsProgress.setVisibility(View.INVISIBLE);

	}

}
