package com.sybevel.jad.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.Jobs;
import com.sybevel.jad.util.Farsi;

import java.util.ArrayList;

/**
 * Rows of a job search result list (JobsList): title, company and region, and the number of
 * friends working at the company when there are any. Each row is tagged with its position and
 * its clicks go to the screen's onClick (the context must be a View.OnClickListener).
 */
public class JobListAdapter extends ArrayAdapter<Jobs> {

	/** Implemented by the screen that shows the list, to load more jobs near its end. */
	public interface IJobListViewHandler {
		void onListEndApproaching();
	}

	private Typeface tf;

	public JobListAdapter(Context context, int resource, ArrayList<Jobs> jobs) {
		super(context, resource, jobs);
		tf = Farsi.GetFarsiFont(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			if (AppModel.getAppModel().isLanguageEnglish())
				row = inflater.inflate(R.layout.job_list_item, parent, false);
			else
				row = inflater.inflate(R.layout.ar_job_list_item, parent, false);
		}

		Jobs job = getItem(position);

		AppModel.fix_language((TextView) row.findViewById(R.id.jobTitle), job.jobTitle, tf);

		// Same order as JobDetail: "company - region" in English, reversed otherwise.
		String companyAndRegion;
		if (AppModel.getAppModel().isLanguageEnglish())
			companyAndRegion = job.companyName + " - " + job.region;
		else
			companyAndRegion = job.region + " - " + job.companyName;
		AppModel.fix_language((TextView) row.findViewById(R.id.jobRegionAndCompany),
				companyAndRegion, tf);

		TextView friends = (TextView) row.findViewById(R.id.jobFriendsCount);
		if (job.friendsWorking > 0) {
			AppModel.fix_language(friends, job.friendsWorking + " "
					+ getContext().getString(R.string.job_detail_friends_count), tf);
			friends.setVisibility(View.VISIBLE);
		} else {
			friends.setVisibility(View.GONE);
		}

		row.setTag(position);
		row.setOnClickListener((View.OnClickListener) getContext());

		if (position == getCount() - 1 && getContext() instanceof IJobListViewHandler)
			((IJobListViewHandler) getContext()).onListEndApproaching();

		return row;
	}
}
