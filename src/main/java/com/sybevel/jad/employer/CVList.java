/*
 * Displays CVs from a JSON string passed in the launching intent and opens a detail screen for a
 * tapped row. A tag extra decides which JSON array holds the CVs. onCreate parses every entry into
 * CVModel objects held in cvdata, which the inner adapter and the click listener read by position.
 * If nothing was parsed, the screen is swapped for an empty-state layout. Screen and row layouts
 * switch between Arabic and default variants through AppModel.
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.jad.R;
import com.sybevel.jad.model.AppModel;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CVList extends Activity {
	int tempPos;
	String tag, cv_id, icode;
	ListView CVlistview;
	/**
	 * Filled once in onCreate and read by position from the adapter and the click listener, so
	 * list order is row order.
	 */
	List<CVModel> cvdata = new ArrayList<CVModel>();
	ImageView Cvdetails_back, CVdetails_backtoHomeBtn;

	View empty_layout;

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("CV List");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String json = this.getIntent().getExtras().getString("json");
		if (AppModel.getAppModel().isLanguageArabic()) {
			setContentView(R.layout.ar_cv_list);
		} else {
			setContentView(R.layout.cv_list);
		}
		Cvdetails_back = (ImageView) findViewById(R.id.Cvdetails_back);
		CVdetails_backtoHomeBtn = (ImageView) findViewById(R.id.CVdetails_backtoHomeBtn);

		// Inflated up front so it can replace the content view when no CVs were parsed.
		empty_layout = View.inflate(this, R.layout.nocv_layout, null);

		Cvdetails_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		CVdetails_backtoHomeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(), EmpHome.class);
				startActivity(in);
			}
		});

		tag = this.getIntent().getExtras().getString("tag");
		try {

			JSONObject obj = new JSONObject(json);
			JSONArray obj_arr = null;
			// Two tags read the same "CVs" key, while folder and job listings use "folder" and the
			// lowercase "cvs"; JSON keys are case-sensitive.
			if (tag.equals("search_cv")) {
				obj_arr = obj.getJSONArray("CVs");
			} else if (tag.equals("saved_searches")) {
				obj_arr = obj.getJSONArray("CVs");
			} else if (tag.equals("folder_list_view")) {
				obj_arr = obj.getJSONArray("folder");
			}else if (tag.equals("cv_listing")) {
				obj_arr = obj.getJSONArray("cvs");
			}

			// Every field is read with getString, so an entry lacking any of them throws. The
			// catch below then ends parsing, keeping only the entries added before that one.
			for (int i = 0; i < obj_arr.length(); i++) {
				JSONObject cvobj = obj_arr.getJSONObject(i);
				// These locals shadow the fields of the same names, which are only set later in
				// the click listener.
				String cv_id = cvobj.getString("cv_id");
				String icode = cvobj.getString("icode");
				String name = cvobj.getString("name");
				String cv_title = cvobj.getString("cv_title");
				String gender = cvobj.getString("gender");
				String age = cvobj.getString("age");

				cvdata.add(new CVModel(cv_id, icode, name, cv_title, gender, age));
			}

		} catch (JSONException e) {
		}

		// The size check covers both an empty array and a parse that failed on the first entry.
		if (cvdata == null || cvdata.size() == 0) {
			setContentView(empty_layout);
			// Views are looked up on the inflated layout object itself, since it was passed to
			// setContentView as a view rather than a resource id.
			TextView displayMessage = (TextView) empty_layout.findViewById(R.id.diplayMessage);
			ImageView backBtn = (ImageView) empty_layout.findViewById(R.id.back);

			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			displayMessage.setText(getString(R.string.msg_noCVToDisplay));
		} else { // set the view for search list.
			CVlistview = (ListView) findViewById(R.id.CVlistview);
			CvAdapter adapter = new CvAdapter();
			CVlistview.setAdapter(adapter);

			CVlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

					// An icode of "0" is treated as not viewable: a toast appears instead of
					// opening CvDetail, which applies the same check.
					icode = cvdata.get(pos).getIcode();
					 if(icode.equals("0")){
						 Toast.makeText(getApplicationContext(), "Invalid icode: "+icode, Toast.LENGTH_LONG).show();
					 } else{
						 Intent in = new Intent(getApplicationContext(), CvDetail.class);
						 in.putExtra("cvid", cvdata.get(pos).getCvID());
						 in.putExtra("icode", cvdata.get(pos).getIcode());
						 startActivity(in);
					 }
				} 
			});
		}
	}

	/**
	 * getItem and getItemId return null and 0, so rows are identified only by position, as the
	 * click listener does.
	 */
	public class CvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CVList.this.cvdata.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; only a new row is inflated, picking the Arabic or
			// default layout.
			if (convertView == null) {
				LayoutInflater inflater = CVList.this.getLayoutInflater();

				if (AppModel.getAppModel().isLanguageArabic()) {
					convertView = inflater.inflate(R.layout.ar_cv_list_item, null);
				} else {
					convertView = inflater.inflate(R.layout.cv_list_item, null);
				}
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(CVList.this.cvdata.get(pos).getName().toString());

			TextView cv_title = (TextView) convertView.findViewById(R.id.cv_title);
			cv_title.setText(CVList.this.cvdata.get(pos).getCvTitle().toString());

			TextView gender = (TextView) convertView.findViewById(R.id.gender);
			// The gender text ends with a separator so it runs into the age: "Male" becomes "Male,
			// " and age "30" becomes "30 " plus the year_old string. Arabic uses the Arabic comma.
			if (AppModel.getAppModel().isLanguageArabic()) {
				gender.setText(CVList.this.cvdata.get(pos).getGender().toString() + "،" + " ");
			} else {
				gender.setText(CVList.this.cvdata.get(pos).getGender().toString() + ", ");
			}

			TextView age = (TextView) convertView.findViewById(R.id.age);
			age.setText(CVList.this.cvdata.get(pos).getAge().toString() + " " + CVList.this.getString(R.string.year_old));
			
			return convertView;
		}

	}

	// /////////////CV LIST MODEL//////////////////
	public class CVModel {
		/**
		 * All six values stay the raw JSON strings; age is not parsed as a number.
		 */
		private String cv_id, icode, name, cv_title, gender, age;

		public CVModel(String cv_id, String icode, String name, String cv_title, String gender, String age) {

			this.cv_id = cv_id;
			this.icode = icode;
			this.name = name;
			this.cv_title = cv_title;
			this.gender = gender;
			this.age = age;
		};

		public String getCvID() {
			return this.cv_id;
		};

		public String getIcode() {
			return this.icode;
		};

		public String getName() {
			return this.name;
		};

		public String getCvTitle() {
			return this.cv_title;
		};

		public String getGender() {
			return this.gender;
		};

		public String getAge() {
			return this.age;
		};
	}
}
