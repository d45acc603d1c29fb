/*
 * Turns a JSON array of value/displayName objects into entries for the manages-others choice and
 * shows them in a spinner. getJobManages puts a prompt from string resources first, then one entry
 * per element that has both keys. The inner adapter shows each entry's label in text1 and keeps
 * its id in that view's tag. The drop-down layout of the prompt row follows AppModel's language
 * flag.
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
 * An id/display-name pair for whether a job manages others. It also builds the spinner list and its adapter.
 */
public class JobManages {

	/**
	 * The server's "value" string, or "0" for the prompt entry.
	 */
	String id;
	String job_manages;

	public JobManages(){

	}
	
	public JobManages(String cid, String ct) {
		this.id = cid;
		this.job_manages = ct;
	}
	
	public String getId() {
		return id;
	}

	public String getJob_manages() {
		return job_manages;
	}
	
	/**
	 * Index 0 is always a placeholder with id "0". A null array yields just the placeholder.
	 * Entries that lack "value" or "displayName" are skipped.
	 */
	public List<JobManages> getJobManages(JSONArray jArr) {
		List<JobManages> list = new ArrayList<JobManages>();
		String select = AppModel.getAppModel().applicationContext.getResources().getString(R.string.manage_others);
		list.add(new JobManages("0", select));

		if (jArr != null) {
			for (int i = 0; i < jArr.length(); i++) {
				try {
					JSONObject jObj = jArr.getJSONObject(i);
					// Example:
					// [{"value":"1","displayName":"Yes"},{"value":"0","displayName":"No"}] gives
					// three entries: the prompt, then ("1","Yes") and ("0","No"). This leaves two
					// entries with id "0", because ids are not checked against the prompt's.
					if(jObj.getString("value")!=null)
						list.add(new JobManages(jObj.getString("value"),
								jObj.getString("displayName")));
				} catch (JSONException e) {
				}
			}
		}
		return list;

	}
	
	/**
	 * An inner, non-static class, so creating it needs a JobManages instance.
	 */
	public class JobManagesAdapter extends BaseAdapter{

		List<JobManages> ct;
		Context cx;

		public JobManagesAdapter(List<JobManages> c, Context cc){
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
			// Constant 0 for all rows, so the entry's own id or the view tag must identify the
			// selection.
			return 0;
		}

		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Because the prompt row and other rows use different layouts, each call inflates a
			// new view instead of recycling convertView.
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
			text.setText(ct.get(position).getJob_manages());
			text.setTag(ct.get(position).getId());
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Any recycled view has the same single layout, so it can be reused after its text and
			// tag are overwritten.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) cx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(android.R.layout.simple_spinner_item, null);
			}
			TextView text = (TextView) convertView.findViewById(android.R.id.text1);
			text.setText(ct.get(position).getJob_manages());
			text.setTag(ct.get(position).getId());
			
			return convertView;
		}


	}
}
