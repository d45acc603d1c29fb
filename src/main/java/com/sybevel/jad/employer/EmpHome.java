/*
 * Shows the employer home menu: a language toggle, a back button and a six-row list whose taps
 * open the employer screens. onCreate loads the saved language into the shared AppModel and
 * applies it as the default and resource locale, then updateView builds the whole screen. The
 * toggle flips that language, saves it, clears language-specific cached data and calls updateView
 * again. The layout, adapter and listeners are then rebuilt in the new language without restarting
 * the activity.
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.util.Farsi;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

public class EmpHome extends Activity {
	ImageView btnCancel;
	ListView empListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to "en" when no language has been saved yet.
		AppModel.getAppModel().preferredLanguage = prefs.getString("preferredLanguage","en");

		Locale locale = new Locale(AppModel.getAppModel().preferredLanguage); 
		Locale.setDefault(locale); 

		Configuration config = new Configuration();
		config.locale = locale; 
		// Resources must carry the locale before any layout is inflated or string is read, or
		// labels would load in the previous language.
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics()); 

		updateView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Employer Home");
	}

	/**
	 * Called both on creation and after each language toggle, so it repeats the locale step
	 * itself; the toggle changes only the AppModel field, and this block pushes it into the
	 * resources before the new layout is set.
	 */
	private void updateView() 
	{
		Locale locale = new Locale(AppModel.getAppModel().preferredLanguage); 
		Locale.setDefault(locale); 

		Configuration config = new Configuration();
		config.locale = locale; 
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics()); 


		if(AppModel.getAppModel().isLanguageEnglish()) {
			setContentView(R.layout.emp_home);
		}else {
			setContentView(R.layout.ar_emp_home);
		}

		Typeface tf=Farsi.GetFarsiFont(this);

		AppModel.fix_language((TextView)findViewById(R.id.text_view_language_emp), getString(R.string.alternate_language), tf );

		btnCancel = (ImageView) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});	


		TextView langSelector = (TextView)findViewById(R.id.text_view_language_emp);
		langSelector.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(AppModel.getAppModel().isLanguageArabic())
					AppModel.getAppModel().preferredLanguage = "en";
				else
					AppModel.getAppModel().preferredLanguage = "ar";

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EmpHome.this);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("preferredLanguage", AppModel.getAppModel().preferredLanguage);
				// commit writes synchronously, so the value onCreate reads on the next launch is
				// the one just chosen.
				editor.commit();

				AppModel.getAppModel().clearLangSpecificCachedData(EmpHome.this);
				// Rebuilds everything, including a fresh adapter whose rows inflate the layout
				// matching the new language.
				updateView();

			}
		});	

		if(AppModel.getAppModel().isLanguageArabic())
			langSelector.setTextSize(14);
		else
			langSelector.setTextSize(15);

		empListView=(ListView)findViewById(R.id.emp_list);
		 EmpMenuAdapter adapter = new EmpMenuAdapter();
		empListView.setAdapter(adapter);
		try
		{
		empListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				Log.d("Emp Home", "Main list view");
				Intent i = null;
				// Positions follow the entry order in EmpDataSource; index 0 is the CV search row,
				// 5 the folder row.
				switch(position) {
				case 0:
					i = new Intent(EmpHome.this, SearchCv.class);
					break;
				case 1:
					i = new Intent(EmpHome.this, MyJobsList.class);
					break;
				case 2:
					i = new Intent(EmpHome.this, ViewProfile.class);
					break;
				case 3:
						i = new Intent(EmpHome.this, PostJob.class);
					break;
				case 4:
					i =new Intent(EmpHome.this, SavedSearches.class);
					break;
				case 5:
					i =new Intent(EmpHome.this, FolderMainActivity.class);
					break;
				}
				// Any position outside 0 to 5 leaves i null and starts nothing.
				if(i!=null)
					startActivity(i);
			}
		});
		}
		catch(Exception e)
		{
			Log.d("Home", e.getMessage());
		}
		
	}
	public class EmpMenuAdapter extends BaseAdapter
	{
		private EmpDataSource dataSource=new EmpDataSource();
		@Override
		public int getCount() 
		{
			return dataSource.getEmpDataSourceLength();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int pos, View vw, ViewGroup parent)
		{
			// Inflates only when no recycled view is supplied, choosing the English or Arabic row
			// layout at that moment; both layouts are expected to contain list_thumb and
			// list_text.
			if(vw==null)
			{
				LayoutInflater layout=getLayoutInflater();
				if(AppModel.getAppModel().isLanguageEnglish()) {
					vw=layout.inflate(R.layout.emp_list_item, null);
				}else {
					vw=layout.inflate(R.layout.emp_ar_list_item, null);
				}
			}
			ImageView thumb_img=(ImageView)vw.findViewById(R.id.list_thumb);
			thumb_img.setImageResource(dataSource.getMenuItem(pos).getItem_icon());
			TextView view=(TextView)vw.findViewById(R.id.list_text);
			// The entry holds a string resource id, so getString resolves it in the locale
			// currently applied.
			String text=getString(dataSource.getMenuItem(pos).getItem_text());
			view.setText(text);
			return vw;
		}
	}
}
