/*
 * Turns a JSON array of questionnaire entries into Listing options for a spinner, headed by a
 * placeholder with id "0" labelled with the select_question string, and renders them through the
 * inner ListingAdapter. Each entry's questionnaireId becomes the option id and its
 * questionnaireName becomes the label. The adapter writes the label as row text and the id as the
 * text view's tag, where the selection handler can read it. The adapter is a non-static inner
 * class and needs an enclosing Listing instance to be created.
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

public class Listing{

	String id;
	String listing;

	public Listing() {
	}
	public Listing(String cid, String ct) {
		this.id = cid;
		this.listing = ct;

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getListing() {
		return listing;
	}

	public void setListing(String listing) {
		this.listing = listing;
	}
	/**
	 * Overloads the getListing() getter by parameter. An element lacking questionnaireId or
	 * questionnaireName throws inside getString, and the exception is swallowed so that element
	 * alone is skipped. A null or empty array therefore returns only the placeholder.
	 */
	public List<Listing> getListing(JSONArray jArr) {
		List<Listing> ListingList = new ArrayList<Listing>();
		String selectQuestion=AppModel.getAppModel().applicationContext.getResources().getString(R.string.select_question);
		ListingList.add(new Listing("0", selectQuestion));

		if (jArr != null) {
			for (int i = 0; i < jArr.length(); i++) {
				try {
					JSONObject jObj = jArr.getJSONObject(i);
					if (jObj.getString("questionnaireId") != null)

						ListingList.add(new Listing(jObj
								.getString("questionnaireId"), jObj
								.getString("questionnaireName")));

				} catch (JSONException e) {
				}
			}
		}
		return ListingList;
	}

	public class ListingAdapter extends BaseAdapter {
		List<Listing> ct;
		Context cx;

		public ListingAdapter(List<Listing> c, Context cc) {
			this.ct = c;
			this.cx = cc;
		}

		public int getCount() {
			return ct.size();
		}

		public Object getItem(int position) {
			return ct.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0, and the questionnaire id is carried in the text view tag
			// instead.
			return 0;
		}
		
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) cx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View view;

        	// Dropdown rows are inflated fresh on each call. Row 0 uses a layout chosen by
        	// language, and the other rows use the platform dropdown layout.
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
			text1.setText(ct.get(position).getListing());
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
			text1.setText(ct.get(position).getListing());
			text1.setTag(ct.get(position).getId());
			
			return convertView;
		}
	}

}
