/*
 * Turns a JSON array of value/displayName objects into employment-type entries and shows them in a
 * spinner. getJobOption places a prompt label from string resources at index 0 and appends the
 * parsed entries in array order. The inner adapter renders each position of that list, with the
 * label as text and the id as the row view's tag. AppModel's language flag selects the prompt
 * row's drop-down layout.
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

/**
 * An id/display-name pair for an employment type. It also builds the spinner list and its adapter.
 */
public class JobOption {

	String id;
	String job_option;

	/**
	 * Creates an empty entry with null fields. It serves as the receiver for getJobOption and the
	 * inner adapter.
	 */
	public JobOption(){

	}
	
	public JobOption(String cid, String ct) {
		this.id = cid;
		this.job_option = ct;
	}
	
	public String getId() {
		return id;
	}

	public String getJob_option() {
		return job_option;
	}
	
	/**
	 * Index 0 is always a placeholder with id "0". A null array yields just the placeholder.
	 * Entries that lack "value" or "displayName" are skipped.
	 */
	public List<JobOption> getJobOption(JSONArray jArr) {
		List<JobOption> list = new ArrayList<JobOption>();
		String select = AppModel.getAppModel().applicationContext.getResources().getString(R.string.select_job_options);
		list.add(new JobOption("0", select));

		if (jArr != null) {
			for (int i = 0; i < jArr.length(); i++) {
				try {
					JSONObject jObj = jArr.getJSONObject(i);
					// Example: [{"value":"3","displayName":"Full time"},{}] gives the prompt plus
					// ("3","Full time"). The empty object fails getString("value") and is skipped.
					if(jObj.getString("value")!=null)
						list.add(new JobOption(jObj.getString("value"),
								jObj.getString("displayName")));
				} catch (JSONException e) {
				}
			}
		}
		return list;

	}
	
	/**
	 * An inner, non-static class, so creating it needs a JobOption instance.
	 */
	public class JobOptionAdapter extends BaseAdapter{

		List<JobOption> ct;
		Context cx;

		public JobOptionAdapter(List<JobOption> c, Context cc){
			this.ct = c;
			this.cx = cc;
		}


		@Override
		public int getCount() {
			return ct.size();
		}

		@Override
		public Object getItem(int position) {
			return ct.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All rows report 0 here, so the spinner's item id carries no entry identity.
			return 0;
		}

		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Every call inflates its own view, so a prompt-layout row is never recycled into a
			// normal position.
			View view;
			LayoutInflater inflater = (LayoutInflater) cx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (position == 0) {
				if (AppModel.getAppModel().isLanguageEnglish())
					view = inflater.inflate(R.layout.spinnr_item, null);
				else
					view = inflater.inflate(R.layout.ar_spinner_item, null);
					
			} else {
				view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
			}
			TextView text = (TextView) view.findViewById(android.R.id.text1);
			text.setText(ct.get(position).getJob_option());
			text.setTag(ct.get(position).getId());
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A single layout covers all rows, so recycling works. The text and tag assignments
			// below replace whatever the reused view showed before.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) cx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(android.R.layout.simple_spinner_item, null);
			}
			TextView text = (TextView) convertView.findViewById(android.R.id.text1);
			text.setText(ct.get(position).getJob_option());
			text.setTag(ct.get(position).getId());
			
			return convertView;
		}


	}
}
