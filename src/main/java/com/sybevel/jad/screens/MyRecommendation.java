/*
 * Fetches /social/recommendations/ under request code 24 when created. It keeps the entries whose
 * status is exactly "Received" and lists them through RecommendationAdapter, or shows a
 * no-received message in the list's place. The layouts of the screen and of each row are chosen by
 * the app language.
 */
package com.sybevel.jad.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.services.BaytServiceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The seeker's recommendations, shown after AskRecommendationWindow sends an invitation.
 * It lists the ones received (code 24); invitations still pending are not listed.
 */
public class MyRecommendation extends CustomActivity implements IHttpRequester {

	private ListView recommendationList;

	@Override
	protected void onStart() {
		super.onStart();
		// The tracker gets this activity as its context before the screen view is recorded.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("My Recommendations");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already in place while the base class's
		// onCreate runs.
		depthLevel = 2;
		super.onCreate(savedInstanceState);
		if (AppModel.getAppModel().isLanguageEnglish()) {
			setContentView(R.layout.my_recommendation);
		}
		else {
			setContentView(R.layout.ar_my_recommendation);
		}
		AppModel.fix_language(screen_title, getString(R.string.my_recommendations), tf);
		AppModel.fix_language((TextView) findViewById(R.id.myrec_recvd_req),
				getString(R.string.recommendation_received_request), tf);
		recommendationList = (ListView) findViewById(R.id.recommendation_listview);

		BaytServiceManager task = new BaytServiceManager();
		task.execute("/social/recommendations/", 24, this, "GET", null);
	}

	@Override
	public void onRequestSuccess(String json, int request_code) {
		// Answers under other codes, such as a re-login's, are ignored here.
		if (request_code != 24) {
			return;
		}
		ArrayList<JSONObject> received = new ArrayList<JSONObject>();
		try {
			// A JSONException stops the loop but keeps what was already collected: if entry 2 is
			// not an object, matching entries 0 and 1 are still listed. A missing
			// "recommendations" array leaves the list empty and shows the message.
			JSONArray all = new JSONObject(json).getJSONArray("recommendations");
			for (int i = 0; i < all.length(); i++) {
				JSONObject recommendation = all.getJSONObject(i);
				// optString yields an empty string for a missing status, so such entries are
				// dropped; the match is case-sensitive.
				if ("Received".equals(recommendation.optString("status"))) {
					received.add(recommendation);
				}
			}
		} catch (JSONException e) {
		}

		TextView none = (TextView) findViewById(R.id.no_received_rec);
		if (received.isEmpty()) {
			AppModel.fix_language(none, getString(R.string.DEFAULT_TXT_NO_RECEIVED_RECOMMENDATION), tf);
			none.setVisibility(View.VISIBLE);
			recommendationList.setVisibility(View.GONE);
		}
		else {
			none.setVisibility(View.GONE);
			recommendationList.setVisibility(View.VISIBLE);
			recommendationList.setAdapter(new RecommendationAdapter(this, received));
		}
	}

	/**
	 * On failure neither the message nor the list is touched, so both stay as the layout defines
	 * them.
	 */
	@Override
	public void onRequestFailure(int error_code, int request_code) {
	}

	class RecommendationAdapter extends ArrayAdapter<JSONObject> {

		RecommendationAdapter(Context context, ArrayList<JSONObject> items) {
			super(context, R.layout.my_rec_list_item, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A recycled row is reused as it is; a new one is inflated in the layout for the
			// current language.
			if (row == null) {
				row = LayoutInflater.from(getContext()).inflate(AppModel.getAppModel().isLanguageEnglish()
						? R.layout.my_rec_list_item : R.layout.ar_my_rec_list_item, parent, false);
			}
			JSONObject recommendation = getItem(position);
			// A missing fullname or message shows as empty text.
			AppModel.fix_language((TextView) row.findViewById(R.id.myrec_name),
					recommendation.optString("fullname"), tf);
			AppModel.fix_language((TextView) row.findViewById(R.id.myrec_desc),
					recommendation.optString("message"), tf);
			return row;
		}
	}
}
