/*
 * Lists the employer's saved searches and opens the CV list for the one tapped. onCreate picks the
 * Arabic or default layout, wires the back and home buttons and calls SaveSearchesList, which
 * posts request 130. onRequestSuccess parses the "saved_searches" array into SSModel rows held in
 * ssdata. It then either attaches SSAdapter over ssdata or swaps the whole screen for the
 * empty-state layout. A tapped row sends its agent_id to CvsListNew with the tag "saved_searches".
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.screens.Home;
import com.sybevel.jad.services.BaytServiceManager;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedSearches extends Activity implements IHttpRequester
{
	ImageView save_search_back,save_search_backtoHomeBtn;
	ListView SaveSearcheslistview;
	String agent_id;
	/**
	 * Rows parsed from the reply; only appended to, and filled once, since SaveSearchesList runs
	 * only from onCreate.
	 */
	List<SSModel> ssdata = new ArrayList<SSModel>();
	View empty_layout;
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Saved Searches");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (AppModel.getAppModel().isLanguageArabic())
		{
		 	setContentView(R.layout.ar_saved_searches);
		}
		else
		{
		 	setContentView(R.layout.saved_searches);
		}
		
		save_search_back=(ImageView) findViewById(R.id.save_search_back);
		save_search_backtoHomeBtn = (ImageView)findViewById(R.id.save_search_backtoHomeBtn);
		// Inflated up front so the empty case can install it as the whole content view.
		empty_layout=View.inflate(this, R.layout.nocv_layout, null);
		//Click back Button
		save_search_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
		
				onBackPressed();
			}
		});
		
		save_search_backtoHomeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Starts Home on top of this screen; nothing here finishes this activity.
				Intent in = new Intent(getApplicationContext(),Home.class);
				startActivity(in);
				
			}
		});
		SaveSearchesList();
	}
	
	private void SaveSearchesList()
	{
		BaytServiceManager task = new BaytServiceManager();
    	task.progressMsg = "Searches List...";
    	// POST with no body; request code 130 routes the reply to the parsing branch of
    	// onRequestSuccess.
    	task.execute("/emp/saved-search/list/", 130, this, "POST", null );
		
	}
	
	/**
	 * One saved search as received: the agent id used to open its CVs, plus the title, frequency
	 * and last run shown in its row.
	 */
	public class SSModel
	{
		private String agent_id;
		private String title;
		private String frequency;
		private String last_run;
		
		public SSModel(String agent_id,String title,String frequency,String last_run)
		{
			this.agent_id=agent_id;
			this.title=title;
			this.frequency=frequency;
			this.last_run=last_run;
			
		}
		public String getAgentID()
		{
			return agent_id;
		}
		public String getAgentTitle()
		{
			return title;
		}
		public String getFrequency()
		{
			return frequency;
		}
		public String getLastRun()
		{
			return last_run;
		}
	}
	
	@Override
	public void onRequestSuccess(String result, int reqCode)
	{
		switch (reqCode) {
		case 130:
			Log.d("key: ", "Get Search List Successfully "+result);
			// One try covers the whole loop, so a bad entry stops parsing there: if the third
			// lacks "last_run", the first two are kept and the rest are dropped.
			try {
				JSONObject obj=new JSONObject(result);
				JSONArray obj_arr=obj.getJSONArray("saved_searches");
				for(int i=0;i<obj_arr.length();i++)
				{
					JSONObject ssobj=obj_arr.getJSONObject(i);
					String agent_id = ssobj.getString("agent_id");
					String title = ssobj.getString("title");
					String frequency = ssobj.getString("frequency");
					String last_run = ssobj.getString("last_run");
					ssdata.add(new SSModel(agent_id,title,frequency,last_run));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Any parsed row shows the list; a reply that failed before its first row falls to the
			// empty state.
			if(ssdata != null && ssdata.size() != 0)
			{
				SaveSearcheslistview = (ListView) findViewById(R.id.SaveSearcheslistview);
				SSAdapter adapter = new SSAdapter();
				SaveSearcheslistview.setAdapter(adapter);
				
				SaveSearcheslistview.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						// Positions index ssdata directly, because SSAdapter's getItem returns
						// null.
						agent_id = ssdata.get(pos).getAgentID();
						Intent in = new Intent(getApplicationContext(), CvsListNew.class);
						in.putExtra("agent_id", agent_id);
						// The tag tells CvsListNew that the agent_id comes from a saved search.
						in.putExtra("tag", "saved_searches");
						startActivity(in);
					}
				});
			}
			else
			{
				// No saved searches: show the empty-state layout instead
				setContentView(empty_layout);
				// These views live in empty_layout, which replaced the whole screen, so the
				// original back and home buttons are gone and the back image needs its own
				// listener.
				TextView displayMessage = (TextView)empty_layout.findViewById(R.id.diplayMessage);
				TextView displaytitle = (TextView)empty_layout.findViewById(R.id.job_detail_title);
				
				ImageView backBtn = (ImageView) empty_layout.findViewById(R.id.back);
		    	backBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						onBackPressed();
					}
				});
		    	
				displaytitle.setText(getString(R.string.search_list));
				
				displayMessage.setText(getString(R.string.msg_noSearchToDisplay));
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Reads ssdata directly; getItem returns null and getItemId returns 0, so callers index ssdata
	 * themselves.
	 */
	public class SSAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return ssdata.size();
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
			// Reuses a recycled row when one is given and inflates only otherwise, picking the
			// Arabic row layout when the app language is Arabic.
			if(convertView == null)
			{
				LayoutInflater inflater = getLayoutInflater();
				if(AppModel.getAppModel().isLanguageArabic())
					convertView = inflater.inflate(R.layout.ar_save_searches_list_item, null);
				else
					convertView = inflater.inflate(R.layout.save_searches_list_item, null);
			}
			TextView agentTitle = (TextView)(convertView.findViewById(R.id.agentTitle));
			// Each line is the localized label, then ": ", then the row's value.
			agentTitle.setText(getResources().getString(R.string.agent_title)+": "+ssdata.get(pos).getAgentTitle().toString());
		    TextView frequency = (TextView)(convertView.findViewById(R.id.frequency));
		    frequency.setText(getResources().getString(R.string.frquency)+": "+ssdata.get(pos).getFrequency().toString());
		    TextView last_run = (TextView)(convertView.findViewById(R.id.last_run));
		    last_run.setText(getResources().getString(R.string.last_run)+": "+ssdata.get(pos).getLastRun().toString());
			return convertView;
		}
	}
	@Override
	public void onRequestFailure(int error_code, int request_code)
	{
		// Failures are only logged; the screen keeps its initial layout with no rows and no
		// empty-state message.
		switch (request_code) {
		case 130:
			Log.d("key: ", "Get Search List Fail ");
			break;

		case 118:
			Log.d("key: ", "Get Search List Fail ");
			break;
		default:
			break;
		}
	
	}
}
