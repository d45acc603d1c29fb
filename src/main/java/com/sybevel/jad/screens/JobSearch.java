/*
 * Takes a search keyword and opens JobsList as a search (request code 2, GET, empty region). An
 * upward fling opens RecentSearches for a result, and a key returned from there starts the same
 * search with logRecent false. Every touch passes through a GestureDetector by way of
 * dispatchTouchEvent, so a fling is seen even when it starts over a child view.
 */
package com.sybevel.jad.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.util.Farsi;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class JobSearch extends CustomActivity implements
		GestureDetector.OnGestureListener, IHttpRequester {

	/**
	 * A qualifying fling needs more than 120 pixels of upward travel and a vertical speed above
	 * 200 pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureScanner;

	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Job Search");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureScanner = new GestureDetector(this);
		setContentView(R.layout.job_search);
		String str = getString(R.string.job_search);
		AppModel.fix_language(screen_title, str, tf);

		ArrayList<String> guidelines = new ArrayList<String>();

		final EditText find_keyword = (EditText) findViewById(R.id.find_job_text);

		find_keyword.setTypeface(tf);
		String hint = getString(R.string.job_search_hint);

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		find_keyword.setHint(Farsi.Convert(hint));

		Button searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key_text = find_keyword.getText().toString();

				Intent nexit = new Intent(JobSearch.this, JobsList.class);

				nexit.putExtra("searchKey", key_text);
				nexit.putExtra("regionIso", "");
				// Code 2 selects the search branch in JobsList.onCreate, which URL-encodes the
				// key; it is passed here unencoded.
				nexit.putExtra("request_code", 2);
				nexit.putExtra("HTTP_METHOD", "GET");

				startActivity(nexit);
			}
		});

		AppModel.fix_language((Button) findViewById(R.id.searchBtn),
				getString(R.string.btnTxt_findJobs), tf);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// The key comes from the "searchKey" extra RecentSearches returns; logRecent false stops
		// JobsList from adding this search to the recent searches again.
		if (resultCode == RESULT_OK) {
			Intent nexit = new Intent(this, JobsList.class);
			nexit.putExtra("searchKey",
					(String) intent.getExtras().get("searchKey"));
			nexit.putExtra("regionIso", "");
			nexit.putExtra("logRecent", false);
			nexit.putExtra("request_code", 2);
			nexit.putExtra("HTTP_METHOD", "GET");
			startActivity(nexit);
		}
	}

	/**
	 * The superclass dispatch runs first so child views still get the event; the return value then
	 * comes from the gesture detector.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return gestureScanner.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return gestureScanner.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// upward swipe opens the recent searches

			if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				Intent i = new Intent(this, RecentSearches.class);
				startActivityForResult(i, 0);
			}

		} catch (Exception e) {
		}
		// Reports every fling as handled, whether or not it opened the recent searches.
		return true;

	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public void onRequestSuccess(String jsonrep, int request_code) {

	}

	@Override
	public void onRequestFailure(int responce_code, int request_code) {

	}

}
