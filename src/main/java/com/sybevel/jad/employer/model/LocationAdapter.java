package com.sybevel.jad.employer.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.model.AppModel;

import java.util.List;

/**
 * A spinner adapter over plain labels (locations, countries, dates). Position 0 is the prompt.
 * getItem returns the label itself, so callers read the selection with getSelectedItem().toString().
 */
public class LocationAdapter extends BaseAdapter {

	List<String> ct;
	Context cx;

	public LocationAdapter(List<String> c, Context cc) {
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
		View view;
		LayoutInflater inflater = (LayoutInflater) cx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The prompt row uses a language-specific layout. Every layout here must contain
		// android.R.id.text1.
		if (position == 0) {
			if (AppModel.getAppModel().isLanguageEnglish())
				view = inflater.inflate(R.layout.spinnr_item, null);
			else
				view = inflater.inflate(R.layout.ar_spinner_item, null);
		} else {
			view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
		}
		TextView text = (TextView) view.findViewById(android.R.id.text1);
		text.setText(ct.get(position));
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) cx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(android.R.layout.simple_spinner_item, null);
		}
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(ct.get(position));
		return convertView;
	}
}
