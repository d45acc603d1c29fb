/*
 * Models one company-size option and turns a server JSON array into spinner choices, with an inner
 * adapter that renders them. getCompanySizes always puts a placeholder with id "0" first, so real
 * options start at index 1. CompanySizeAdapter treats index 0 as that placeholder: a
 * language-specific layout in the drop-down, and empty text with a hint in the closed spinner.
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

public class CompanySize {

	String id;
	String displayName;

	public CompanySize(){

	}
	
	public CompanySize(String cid, String ct) {
		this.id = cid;
		this.displayName = ct;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getDisplay_name() {
		return displayName;
	}
	public void setDisplay_name(String company_size) {
		this.displayName = company_size;
	}
	
	public List<CompanySize> getCompanySizes(JSONArray jArr) {
		List<CompanySize> companySizeList = new ArrayList<CompanySize>();
		// Index 0 is always the placeholder, even when jArr is null or empty, so the result never
		// has fewer than one item.
		companySizeList.add(new CompanySize("0", AppModel.getAppModel().applicationContext.getResources().getString(R.string.select_company_size)));

		if (jArr != null) {
			for (int i = 0; i < jArr.length(); i++) {
				try {
					JSONObject jObj = jArr.getJSONObject(i);
					// Each option takes its id from value and its label from displayName; an entry
					// missing either key throws and is skipped by the empty catch, so the list can
					// be shorter than jArr plus one.
					if(jObj.getString("value")!=null)
						companySizeList.add(new CompanySize(jObj.getString("value"),
								jObj.getString("displayName")));
				} catch (JSONException e) {
				}
			}
		}
		return companySizeList;

	}
	
	/**
	 * Inner, non-static class, so it has to be created through a CompanySize instance.
	 */
	public class CompanySizeAdapter extends BaseAdapter{

		List<CompanySize> ct;
		Context cx;

		public CompanySizeAdapter(List<CompanySize> c, Context cc){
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
			// Every drop-down row is inflated fresh without reusing convertView; row 0 uses the
			// app's language-specific layout, which must contain a text1 TextView for the lookup
			// below.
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
			text.setText(ct.get(position).getDisplay_name());
			// The option id travels on the TextView tag, so callers can read it back from the
			// selected view.
			text.setTag(ct.get(position).getId());
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given and inflates only when there is none.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) cx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(android.R.layout.simple_spinner_item, null);
			}
			TextView text = (TextView) convertView.findViewById(android.R.id.text1);
			text.setText(ct.get(position).getDisplay_name());
			text.setTag(ct.get(position).getId());
			
			// For the placeholder the text is blanked and the prompt is shown as a hint, so the
			// closed spinner shows a prompt rather than a selectable value.
			if(position == 0){
				((TextView) convertView.findViewById(android.R.id.text1)).setText("");
				((TextView) convertView.findViewById(android.R.id.text1)).setHint(AppModel.getAppModel().applicationContext.getResources().getString(R.string.select_company_size));
				}
			
			return convertView;
		}


	}
}
