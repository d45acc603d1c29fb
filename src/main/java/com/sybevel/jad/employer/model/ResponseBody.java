/*
 * Wraps one JSON object's value/displayName pair as a spinner option behind a placeholder with id
 * "0" labelled with the select_response string, and renders the resulting list through the inner
 * ResponseBodyAdapter. getResponseBody reads a single object rather than an array, so the list
 * holds at most two entries. The adapter writes each label as row text and each id as the text
 * view's tag. It is a non-static inner class, so it needs an enclosing ResponseBody instance.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseBody{

	String id;
	String response_body;

	public ResponseBody() {
	}
	public ResponseBody(String cid, String ct) {
		this.id = cid;
		this.response_body = ct;

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResponse_body() {
		return response_body;
	}

	public void setResponse_body(String response_body) {
		this.response_body = response_body;
	}

	/**
	 * A JSONObject without "value" or "displayName" throws in getString, and the exception is
	 * swallowed so only the placeholder is returned. A null jObj throws NullPointerException,
	 * which the JSONException handler does not catch.
	 */
	public List<ResponseBody> getResponseBody(JSONObject jObj) {
		
		List<ResponseBody> ResponseBodyList = new ArrayList<ResponseBody>();
		
		String selectResponse=AppModel.getAppModel().applicationContext.getResources().getString(R.string.select_response);
		ResponseBodyList.add(new ResponseBody("0", selectResponse));

		try {
				if (jObj.getString("value") != null)
					ResponseBodyList.add(new ResponseBody(jObj
								.getString("value"), jObj
								.getString("displayName")));
	
			} catch (JSONException e) {
		}
			
		return ResponseBodyList;
	}

	public class ResponseBodyAdapter extends BaseAdapter {
		List<ResponseBody> ct;
		Context cx;

		public ResponseBodyAdapter(List<ResponseBody> c, Context cc) {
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
			return 0;
		}
		
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) cx
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;

        	// Row 0 uses a layout chosen by language, and the other rows use the platform dropdown
        	// layout; a fresh view is inflated on every call.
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
			text1.setText(ct.get(position).getResponse_body());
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

			text1.setText(ct.get(position).getResponse_body());
			text1.setTag(ct.get(position).getId());
			return convertView;
		}
	}

}
