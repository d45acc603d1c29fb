package com.sybevel.jad.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.sybevel.jad.model.Jobs;

import java.util.ArrayList;

/**
 * Rows of a job search result list (JobsList).
 */
public class JobListAdapter extends ArrayAdapter<Jobs> {

	/** Implemented by the screen that shows the list, to load more jobs near its end. */
	public interface IJobListViewHandler {
		void onListEndApproaching();
	}

	public JobListAdapter(Context context, int resource, ArrayList<Jobs> jobs) {
		super(context, resource, jobs);
	}
}
