package com.sybevel.jad.services;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import com.sybevel.jad.R;
import com.sybevel.jad.common.SocialMedia;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.Jobs;

import org.json.JSONObject;

/**
 * Facebook requests run off the main thread. Arguments: the job (or null), the requesting
 * Activity and the request code (19 logs out, 20 posts the job on the user's wall).
 */
public class FacebookServices extends AsyncTask<Object, Void, String> {

	private Activity activity;
	private int requestCode;

	/** Returns the error message, or null when the request succeeded. */
	@Override
	protected String doInBackground(Object... argList) {
		Jobs job = (Jobs) argList[0];
		activity = (Activity) argList[1];
		requestCode = (Integer) argList[2];
		try {
			switch (requestCode) {
			case 19:
				AppModel.getAppModel().facebook.logout(activity);
				break;
			case 20:
				// the job as a link story, with the same link the tweet carries
				Bundle params = new Bundle();
				params.putString("link", "http://careers-portal.example/en/job/?xid=" + job.jobID);
				params.putString("name", job.jobTitle);
				params.putString("caption", job.companyName + " - " + job.region);
				params.putString("description", Html.fromHtml(job.jobDescription).toString().trim());
				JSONObject response = new JSONObject(AppModel.getAppModel().facebook.request(
						"me/feed", params, "POST"));
				if (!response.isNull("error")) {
					return response.getJSONObject("error").optString("message");
				}
				break;
			}
		} catch (Exception e) {
			return String.valueOf(e.getMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(String error) {
		switch (requestCode) {
		case 19:
			// the friends came with the session that has just ended
			SocialMedia.getInstance().ClearFacebookFriends();
			break;
		case 20:
			String msg = error == null ? activity.getString(R.string.msg_thisJobHasBeenPostedToYourWall)
					: "Facebook Error: " + error;
			Toast.makeText(activity.getBaseContext(), msg, Toast.LENGTH_LONG).show();
			break;
		}
	}
}
