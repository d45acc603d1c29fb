/*
 * Models one degree option and builds spinner choices from a server JSON array, with an inner
 * adapter that renders them. getDegree(JSONArray) always places a minimum-degree placeholder with
 * id "0" first, and the adapter gives index 0 its own language-specific layout in the drop-down.
 * Unlike the closed views of the company spinners, the closed view here shows the placeholder
 * label as ordinary text.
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

public class Degree {

	String id;
	String degree;

	public Degree(){

	}
	
	public Degree(String cid, String ct) {
		this.id = cid;
		this.degree = ct;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getDegree() {
		return degree;
	}
	public void setDegree(String degree) {
		this.degree = degree;
	}
	
	/**
	 * Overloads the plain getDegree getter; this one builds a list and does not touch the object's
	 * own fields.
	 */
	public List<Degree> getDegree(JSONArray jArr) {
		List<Degree> DegreeList = new ArrayList<Degree>();
		String selectMinDegree = AppModel.getAppModel().applicationContext.getResources().getString(R.string.select_min_degree);
		// The placeholder goes in before any parsing, so a null or empty jArr still yields a
		// one-item list.
		DegreeList.add(new Degree("0", selectMinDegree));

		if (jArr != null) {
			for (int i = 0; i < jArr.length(); i++) {
				try {
					JSONObject jObj = jArr.getJSONObject(i);
					// An entry without value or displayName throws and is skipped by the empty
					// catch, leaving the other options in order.
					if(jObj.getString("value")!=null)
						DegreeList.add(new Degree(jObj.getString("value"),
								jObj.getString("displayName")));
				} catch (JSONException e) {
				}
			}
		}
		return DegreeList;

	}
	
	/**
	 * Non-static inner class, created through a Degree instance.
	 */
	public class DegreeAdapter extends BaseAdapter{

		List<Degree> ct;
		Context cx;

		public DegreeAdapter(List<Degree> c, Context cc){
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
			return 0;
		}

		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Builds each drop-down row anew without reusing convertView; row 0 uses the English
			// or Arabic placeholder layout, which must provide text1.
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
			text.setText(ct.get(position).getDegree());
			// The degree id is kept on the TextView tag for reading back from the chosen view.
			text.setTag(ct.get(position).getId());
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when there is no convertView to reuse; there is no hint handling, so
			// position 0 shows the placeholder label as text.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) cx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(android.R.layout.simple_spinner_item, null);
			}
			TextView text = (TextView) convertView.findViewById(android.R.id.text1);
			text.setText(ct.get(position).getDegree());
			text.setTag(ct.get(position).getId());
			
			return convertView;
		}


	}
}
