/*
 * Turns a JSON array of value/displayName objects into JobTiming options for a spinner, always
 * headed by a placeholder with id "0" labelled with the emp_status string, and renders them
 * through the inner JobTimingAdapter. getJobTiming fills the list. The adapter is built from that
 * list and a Context, and it writes each option's label as the row text and its id as the text
 * view's tag, so a selection handler reads the id back from the tag. The adapter is a non-static
 * inner class, so creating it needs a JobTiming instance, for example one made with the
 * no-argument constructor.
 */
package com.sybevel.jad.employer.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.model.AppModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobTiming{

	String id;
	String job_timing;

	public JobTiming() {
	}
	public JobTiming(String cid, String ct) {
		this.id = cid;
		this.job_timing = ct;

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJob_timing() {
		return job_timing;
	}

	public void setJob_timing(String job_timing) {
		this.job_timing = job_timing;
	}

	/**
	 * An element that is not an object, or that lacks "value" or "displayName", makes
	 * getJSONObject or getString throw. The exception is swallowed and only that element is
	 * skipped, so a null or empty array yields just the placeholder.
	 */
	public List<JobTiming> getJobTiming(JSONArray jArr) {
		List<JobTiming> JobTimingList = new ArrayList<JobTiming>();
		
		String empStatus=AppModel.getAppModel().applicationContext.getResources().getString(R.string.emp_status);
		// Id "0" marks the placeholder, while real options carry the server's value string as
		// their id.
		JobTimingList.add(new JobTiming("0", empStatus));

		if (jArr != null) {
			for (int i = 0; i < jArr.length(); i++) {
				try {
					JSONObject jObj = jArr.getJSONObject(i);
					if (jObj.getString("value") != null)
						JobTimingList.add(new JobTiming(jObj
								.getString("value"), jObj
								.getString("displayName")));

				} catch (JSONException e) {
				}
			}
		}
		return JobTimingList;
	}

	public class JobTimingAdapter extends BaseAdapter {
		List<JobTiming> ct;
		Context cx;

		public JobTimingAdapter(List<JobTiming> c, Context cc) {
			this.ct = c;
			this.cx = cc;
		}

		public int getCount() {
			return ct.size();
		}

		public Object getItem(int position) {
			return ct.get(position);
		}

		/**
		 * Every row reports id 0, so the option's real id travels in the text view's tag instead.
		 */
		public long getItemId(int position) {
			return 0;
		}
		
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) cx
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
			// Row 0, the placeholder, uses a layout chosen by language, and the other rows use the
			// platform dropdown layout. convertView is never reused here, so each call inflates a
			// fresh view.
			if(position==0)
        	{
				if(AppModel.getAppModel().isLanguageEnglish())
				view = inflater.inflate(R.layout.spinnr_item, null);
				else
					view = inflater.inflate(R.layout.ar_spinner_item, null);
        	}
			else
				view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
			TextView text1=(TextView) view.findViewById(android.R.id.text1);
			text1.setText(ct.get(position).getJob_timing());
			text1.setTag(ct.get(position).getId());
			return view;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) cx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						android.R.layout.simple_spinner_item, null);
			}

			TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
			text1.setText(ct.get(position).getJob_timing());
			text1.setTag(ct.get(position).getId());
			
			return convertView;
		}
	}

}
