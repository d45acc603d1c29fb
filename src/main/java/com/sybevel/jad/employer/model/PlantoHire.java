/*
 * Turns a JSON array of value/displayName objects into PlantoHire options for a spinner, headed by
 * a placeholder with id "0" labelled with the number_of_employees string, and renders them through
 * the inner PlanToHireAdapter. The adapter writes each option's label as row text and its id as
 * the text view's tag. In the closed spinner, the placeholder appears as a hint rather than as
 * text. The adapter is a non-static inner class and is created through an enclosing PlantoHire
 * instance.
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

public class PlantoHire {

	String id;
	String plan;

	public PlantoHire() {
	}
	public PlantoHire(String cid, String ct) {
		this.id = cid;
		this.plan = ct;

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPlan() {
		return plan;
	}

	public void setPlan(String plan) {
		this.plan = plan;
	}

	/**
	 * An element lacking "value" or "displayName" throws in getString, and the exception is
	 * swallowed so only that element is skipped. A null array returns just the placeholder.
	 */
	public List<PlantoHire> getPlanToHire(JSONArray jArr) {
		List<PlantoHire> planList = new ArrayList<PlantoHire>();
		planList.add(new PlantoHire("0", AppModel.getAppModel().applicationContext.getResources().getString(R.string.number_of_employees)));

		if (jArr != null) {
			for (int i = 0; i < jArr.length(); i++) {
				try {
					JSONObject jObj = jArr.getJSONObject(i);
					if (jObj.getString("value") != null)
						planList.add(new PlantoHire(jObj
								.getString("value"), jObj
								.getString("displayName")));

				} catch (JSONException e) {
				}
			}
		}
		return planList;
	}

	public class PlanToHireAdapter extends BaseAdapter {
		List<PlantoHire> ct;
		Context cx;

		public PlanToHireAdapter(List<PlantoHire> c, Context cc) {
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
		 * Every row reports id 0, and the plan's id is carried in the text view tag instead.
		 */
		public long getItemId(int position) {
			return 0;
		}
		
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) cx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View view;

        	// Dropdown rows ignore convertView and inflate a fresh view each time, with row 0
        	// using the layout chosen by language.
        	if(position==0)
        	{
        		if(AppModel.getAppModel().isLanguageEnglish())
        			view = inflater.inflate(R.layout.spinnr_item, null);
        			else
        			view = inflater.inflate(R.layout.ar_spinner_item, null);
        	}
        	else
        		view = inflater.inflate(
        				android.R.layout.simple_spinner_dropdown_item, null);
        	
			TextView text1=(TextView) view.findViewById(android.R.id.text1);
        	text1.setText(ct.get(position).getPlan());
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
			text1.setText(ct.get(position).getPlan());
			text1.setTag(ct.get(position).getId());
			
			// The placeholder entry shows as a hint rather than as text
			if(position==0){
				((TextView)convertView.findViewById(android.R.id.text1)).setText("");
				((TextView)convertView.findViewById(android.R.id.text1)).setHint(AppModel.getAppModel().applicationContext.getResources().getString(R.string.number_of_employees));
				}
			
			return convertView;
		}
	}
}
