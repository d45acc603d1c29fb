package com.sybevel.jad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.common.AsyncImageLoader;
import com.sybevel.jad.employer.model.CVModelNew;
import com.sybevel.jad.model.AppModel;

import java.util.ArrayList;

/**
 * Rows of the employer's CV list (CvsListNew): name, CV title, gender, age and photo. Each row is
 * tagged with its position and its clicks go to the context, which must be a View.OnClickListener.
 */
public class CVListAdapter extends ArrayAdapter<CVModelNew> {

	/** Implemented by the screen that shows the list, to load more CVs near its end. */
	public interface CvListViewHandler {
		void onListEndApproaching();
	}

	private Context context;
	private ArrayList<CVModelNew> cvs;

	public CVListAdapter(Context context, int resource, ArrayList<CVModelNew> cvs) {
		super(context, resource, cvs);
		this.context = context;
		this.cvs = cvs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (AppModel.getAppModel().isLanguageEnglish())
				convertView = inflater.inflate(R.layout.cv_list_item, null);
			else
				convertView = inflater.inflate(R.layout.ar_cv_list_item_new, null);
		}
		CVModelNew cv = cvs.get(position);

		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(cv.getName());
		TextView cv_title = (TextView) convertView.findViewById(R.id.cv_title);
		cv_title.setText(cv.getCvTitle());
		TextView gender = (TextView) convertView.findViewById(R.id.gender);
		if (AppModel.getAppModel().isLanguageEnglish())
			gender.setText(cv.getGender() + ", ");
		else
			gender.setText(cv.getGender() + "،" + " ");
		TextView age = (TextView) convertView.findViewById(R.id.age);
		age.setText(cv.getAge() + " " + context.getString(R.string.year_old));

		// A reused row first gets the placeholder back, then the CV's own photo if it has one.
		ImageView photo = (ImageView) convertView.findViewById(R.id.user_photo);
		photo.setImageResource(R.drawable.profile_avatar);
		if (cv.getPhoto() != null && cv.getPhoto().length() > 0)
			new AsyncImageLoader(photo).execute(cv.getPhoto());

		// The screen finds the CV from the row's position (CvsListNew.onClick).
		convertView.setTag(position);
		convertView.setOnClickListener((View.OnClickListener) context);

		if (position == getCount() - 1 && context instanceof CvListViewHandler)
			((CvListViewHandler) context).onListEndApproaching();
		return convertView;
	}
}
