/*
 * Sets no layout; on creation an alert shows the tweet text. Share starts TweetTask, which shows a
 * progress dialog, posts the text through TwitterClient off the main thread, and returns the
 * outcome text as an OK result. Cancel, or backing out of the alert, finishes with no result set,
 * so the caller receives RESULT_CANCELED.
 */
package com.sybevel.jad.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.sybevel.jad.R;

import java.io.IOException;

import twitter.TwitterClient;

/**
 * Posts a tweet; started for result by JobDetail with extra "tw_msg", returns extra "responseMsg".
 * The tweet is shown first: Share posts it, Cancel leaves without posting.
 */
public class TwitterActivity extends Activity {

	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		message = getIntent().getStringExtra("tw_msg");

		new AlertDialog.Builder(this).setIcon(R.drawable.twitter_bird).setTitle("Twitter")
				.setMessage(message)
				.setPositiveButton(getString(R.string.share), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The message reaches the task as its first parameter, status[0].
						new TweetTask().execute(message);
					}
				})
				.setNegativeButton(getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}

	/** Posts the status; the result carries the message JobDetail shows, success or error. */
	private class TweetTask extends AsyncTask<String, Void, String> {

		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(TwitterActivity.this, "", getString(R.string.msg_sendingMsg));
		}

		@Override
		protected String doInBackground(String... status) {
			try {
				new TwitterClient().updateStatus(status[0]);
				return getString(R.string.msg_thisJobHasBeenTweeted);
			} catch (IOException e) {
				// Only an IOException is caught, and the error text still goes back under
				// RESULT_OK, so the caller tells success from failure by the message alone.
				return "Error: " + e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String responseMsg) {
			// The progress dialog is dismissed before the result is set and the activity finishes.
			progress.dismiss();
			Intent result = new Intent();
			result.putExtra("responseMsg", responseMsg);
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
