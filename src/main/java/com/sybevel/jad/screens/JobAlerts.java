/*
 * Shows the user's saved job alerts as a list and opens the matching job search when one is
 * tapped. updateView first shows the alerts already held in AppModel, or loaded from the cache for
 * request code 6, and then always requests /jobs/alerts/ through BaytServiceManager.
 * onRequestSuccess replaces AppModel.savedSearches with the parsed alerts, rebinds the list and
 * writes the cache, or swaps in an empty-state layout when no alerts remain. Each row stores its
 * list position as its tag, and onClick uses that position to find the alert.
 */
package com.sybevel.jad.screens;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.SavedSearches;
import com.sybevel.jad.services.BaytServiceManager;
import com.sybevel.jad.util.Farsi;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobAlerts extends CustomActivity implements IHttpRequester, android.view.View.OnClickListener
{
	private TextView label;
	private ListView jobAlertListView;
	private String request_url;
	private String postData = null;
	
	/**
	 * Any click on a view other than the back button counts as a row click. Its tag must be the
	 * Integer position set in getView, and that position must still index AppModel.savedSearches,
	 * which onRequestSuccess may have replaced.
	 */
	public void onClick(View v)
	{
		if(v.getId() == R.id.backButton)
		{
			this.onclickbackBtn(v);
		}
		else
		{
			Intent nexit = new Intent(JobAlerts.this,JobsList.class);
			SavedSearches jobItem = AppModel.getAppModel().savedSearches.get((Integer)v.getTag());
			nexit.putExtra("searchKey", jobItem.searchKey);
			nexit.putExtra("regionIso", jobItem.region);
			nexit.putExtra("logRecent",false);
			nexit.putExtra("request_code", 2);
			nexit.putExtra("HTTP_METHOD", "GET");
			startActivity(nexit);
		}
	}
	
	/**
	 * Rebuilding the whole view on a configuration change also sends a fresh alerts request.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateView();
    }
	
	private void updateView()
	{
		setContentView(R.layout.job_alerts);
		String screen_title_txt = getString(R.string.jobs_alerts);
		AppModel.fix_language(screen_title, screen_title_txt, tf);
		jobAlertListView = (ListView)findViewById(R.id.job_alert_list);
		
		BaytServiceManager task = new BaytServiceManager();
		// An empty in-memory list is first filled from the cache entry for request code 6 before
		// deciding whether to show anything.
		if(AppModel.getAppModel().savedSearches.size() <= 0)
			AppModel.getAppModel().getCacheObject(this, 6);
		
		if(AppModel.getAppModel().savedSearches.size() > 0)
		{
			JobAlertsAdapter adapter = new JobAlertsAdapter(this,android.R.layout.simple_list_item_1, AppModel.getAppModel().savedSearches);
			jobAlertListView.setAdapter(adapter);
			// When cached alerts are already on screen, the refresh runs without the progress
			// indicator.
			task.showProgress = false;
		}
		request_url = "/jobs/alerts/";
		// The request always runs, so the list is refreshed from the server even when cached data
		// is shown.
		task.execute(request_url, 6, this,"GET",postData);
	}
	
	@Override
	    protected void onStart()
	    {
	        super.onStart();
	    	EasyTracker.getInstance().setContext(this);
			EasyTracker.getTracker().trackView("My Job Alerts");
	    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    updateView();
	}
	
	public void onRequestSuccess(String jsonRep, int request_code)
	{
		// Replies for other request codes are ignored.
		if (request_code != 6)
			return;
		System.out.println("JobAlerts JSON result "+ jsonRep);
		// A null or empty reply skips parsing and falls through to redraw from the existing list.
		if(jsonRep != null && !jsonRep.equals(""))
		{
			try
			{
				JSONObject jsonObj = new JSONObject(jsonRep);
				// A reply without jobAlerts, or with malformed entries, throws JSONException. The
				// empty catch below absorbs it and leaves savedSearches unchanged.
				if(jsonObj.getJSONArray("jobAlerts") != null)
				{
					JSONArray jobPosts = jsonObj.getJSONArray("jobAlerts");
					ArrayList<SavedSearches> alerts = new ArrayList<SavedSearches>();
					for(int i =0;i<jobPosts.length();i++)
					{
						SavedSearches searchAlert = new SavedSearches(jobPosts.getJSONObject(i));
						// Entries with alertID 0 are dropped. For example, entries with IDs 12, 0
						// and 7 give a two-item list.
						if(searchAlert.alertID != 0)
							 alerts.add(searchAlert);
					}
					// The list is replaced as a whole, so an empty jobAlerts array clears it and
					// leads to the empty-state layout below.
					AppModel.getAppModel().savedSearches = alerts;
				}
			}
			catch (JSONException e)
			{
			}
		}
	
		if(AppModel.getAppModel().savedSearches != null && AppModel.getAppModel().savedSearches.size() > 0)
		{
			JobAlertsAdapter adapter = new JobAlertsAdapter(this, android.R.layout.simple_list_item_1, AppModel.getAppModel().savedSearches);
			jobAlertListView.setAdapter(adapter);
			// The cache is written only when at least one alert exists.
			AppModel.getAppModel().setCacheObject(this, request_code);
		}
		else
		{
			// Replaces the whole content view, list included, with a message whose links
			// LinkMovementMethod makes clickable.
			setContentView(R.layout.empty_layout);
			TextView msg = (TextView)findViewById(R.id.diplayMessage);
			Typeface tf = Farsi.GetFarsiFont(this);
			
			String message_txt = getString(R.string.default_txt_job_alerts);
					
			AppModel.fix_language(msg, message_txt, tf);
			msg.setText(Farsi.Convert(message_txt));
			msg.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	public void onRequestFailure(int error_code,int request_code)
	{
	}
	
/**
 * A non-static inner class, so it can use the activity's label field, tf and getString.
 */
class JobAlertsAdapter extends ArrayAdapter<SavedSearches>
{
	    public JobAlertsAdapter(Context context, int textViewResourceId,ArrayList<SavedSearches> items)
	    {
	            super(context, textViewResourceId, items);
	    }
	
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent)
	        {
	                View row = convertView;
	                
	                // A row is inflated only when no recycled view is offered. The English or
	                // Arabic row layout is chosen at that moment, each with its own disclosure
	                // image id.
	                if (row == null)
	                {
                    	LayoutInflater inflater = LayoutInflater.from(getContext());
	                	if(AppModel.getAppModel().isLanguageEnglish())
	                	{
	                    	row = inflater.inflate(R.layout.job_alerts_item, null);
	                    	ImageView disclosure_pointer = (ImageView)row.findViewById(R.id.disclosure);
	                    	disclosure_pointer.setImageResource(R.drawable.disclosure);
	                	}
	                	else 
	                	{
	                    	row = inflater.inflate(R.layout.ar_job_alerts_item, null);
	                    	ImageView disclosure_pointer = (ImageView)row.findViewById(R.id.ar_disclosure);
	                    	disclosure_pointer.setImageResource(R.drawable.ar_disclosure);
	                	}
	                }
	
	                // The label field is reused for both static captions, so it ends up pointing
	                // at the keyword caption of the last row drawn.
	                label = (TextView)row.findViewById(R.id.job_alert_last_run_date_text);
	                AppModel.fix_language(label, getString(R.string.job_alert_last_run_date), tf);
	                label = (TextView)row.findViewById(R.id.job_alert_keyword_text);
	                AppModel.fix_language(label, getString(R.string.job_alert_keyword), tf);

	                
	                TextView alertNameTV = (TextView)row.findViewById(R.id.alertName);
	                TextView searchKeyTV = (TextView)row.findViewById(R.id.searchKey);
	                TextView newResultsTV = (TextView)row.findViewById(R.id.newResults);
	                TextView lastRunDateTV = (TextView)row.findViewById(R.id.lastRunDate);

	                
	                SavedSearches rowItem = getItem(position);
	                
	                AppModel.fix_language(alertNameTV, rowItem.alertName, tf);
	                AppModel.fix_language(searchKeyTV, rowItem.searchKey, tf);
	                AppModel.fix_language(lastRunDateTV, rowItem.lastRunDate, tf);
	                AppModel.fix_language(newResultsTV, Integer.toString(rowItem.newResults), tf);
	                // INVISIBLE keeps the count's space in the row. For example, 0 new results
	                // hides the count and 3 shows "3".
	                newResultsTV.setVisibility(rowItem.newResults <= 0 ? View.INVISIBLE : View.VISIBLE);
	                
	                // Clicks go to the adapter's context cast to OnClickListener, which is this
	                // activity. The tag is set on every call because recycled rows arrive carrying
	                // an older position.
	                row.setOnClickListener((View.OnClickListener)getContext());
	                row.setTag(position);
	                
	                return row;
	        }
	}
}
