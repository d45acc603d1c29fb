package com.sybevel.jad.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.sybevel.jad.employer.model.CVModelNew;

import java.util.ArrayList;

/**
 * Rows of the employer's CV list (CvsListNew).
 */
public class CVListAdapter extends ArrayAdapter<CVModelNew> {

	/** Implemented by the screen that shows the list, to load more CVs near its end. */
	public interface CvListViewHandler {
		void onListEndApproaching();
	}

	public CVListAdapter(Context context, int resource, ArrayList<CVModelNew> cvs) {
		super(context, resource, cvs);
	}
}
