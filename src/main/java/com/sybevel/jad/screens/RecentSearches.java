/*
 * Shows AppModel's recentSearches list, or a no-recent-searches message when it is empty. Tapping
 * a row sets its searchKey as the OK result and closes the screen. The adapter shows each keyword
 * with its result count.
 */
package com.sybevel.jad.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.SavedSearches;

import java.util.ArrayList;

/**
 * Lists the recent keyword searches; started for result by JobSearch and returns the picked one as extra "searchKey".
 */
public class RecentSearches extends CustomActivity implements AdapterView.OnItemClickListener {

	private ArrayList<SavedSearches> recentSearches;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_list);
		AppModel.fix_language(screen_title, getString(R.string.job_search), tf);

		// The field refers to AppModel's own list, so onItemClick indexes the same list the
		// adapter shows.
		recentSearches = AppModel.getAppModel().recentSearches;

		ListView list = (ListView) findViewById(R.id.list);
		TextView message = (TextView) findViewById(R.id.diplayMessage);
		// With an empty list no item listener is set, since there are no rows to tap.
		if (recentSearches.size() == 0) {
			list.setVisibility(View.GONE);
			AppModel.fix_language(message, getString(R.string.txt_no_recent_searches), tf);
		} else {
			message.setVisibility(View.GONE);
			list.setAdapter(new RecentSearchesAdapter(this, recentSearches));
			list.setOnItemClickListener(this);
		}
	}

	/** The picked search goes back to JobSearch, which runs it again. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent result = new Intent();
		result.putExtra("searchKey", recentSearches.get(position).searchKey);
		// The result reaches the activity that started this one for a result.
		setResult(RESULT_OK, result);
		finish();
	}

	/** A row: the keyword and how many jobs it found. */
	class RecentSearchesAdapter extends ArrayAdapter<SavedSearches> {

		RecentSearchesAdapter(Context context, ArrayList<SavedSearches> items) {
			super(context, R.layout.recent_list_item, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Recycled rows are refilled rather than inflated again.
			if (row == null)
				row = LayoutInflater.from(getContext()).inflate(R.layout.recent_list_item, parent, false);

			SavedSearches item = getItem(position);
			AppModel.fix_language((TextView) row.findViewById(R.id.searchKey), item.searchKey, tf);
			// For totalResults 12 the text is 12, a space, then the job_results_found string.
			AppModel.fix_language((TextView) row.findViewById(R.id.searchResults),
					item.totalResults + " " + getString(R.string.job_results_found), tf);
			return row;
		}
	}
}
