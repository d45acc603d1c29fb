/*
 * Shows an employer's jobs split into active and inactive tabs, with paging and links to job
 * detail and status listing. Replies to request 108 are parsed job by job into activeJobs or
 * inactivejobs by comparing each status with the R.string.active text. myjobs is then refilled
 * from whichever list isActiveTabClick selects. The adapter is built over myjobs on page 1, and
 * tab clicks refill myjobs from the stored lists without a request. pageIndex is the shared cursor
 * raised by FetchMoreJObs, reset in onResume and lowered when a next-page load fails. Request 131
 * sends a job's status JSON to StatusListing.
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.employer.model.MyJob;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.services.BaytServiceManager;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJobsList extends Activity implements IHttpRequester, OnClickListener{

	ListView myjobs_list;
	ImageView reg_btnCancel;
	
    Button btnSubmit;
    
    public int pageIndex = 1;
    View footer;
    String job_id;
    /**
     * Built on page 1 over myjobs; tab clicks call notifyDataSetChanged on it after refilling
     * myjobs.
     */
    MyJob.MyJobsAdapter adapter;
    /**
     * Rows currently shown: the selected tab's jobs, cleared and refilled on each reply and on
     * each tab switch.
     */
    public ArrayList<MyJob> myjobs=new ArrayList<MyJob>();
    
    RelativeLayout tab1,tab2;
    View ind1,ind2;
    /**
     * Jobs whose status equals the R.string.active text; all others go to inactivejobs. Both grow
     * across pages and are cleared only when page 1 arrives.
     */
    public ArrayList<MyJob> activeJobs=new ArrayList<MyJob>();
    public ArrayList<MyJob> inactivejobs=new ArrayList<MyJob>();
    /**
     * True while tab1 is selected; decides which tab list a reply copies into myjobs.
     */
    public boolean isActiveTabClick = true;
    
    
    @Override
	protected void onStart() {
		
		super.onStart();
		// The tracker gets its context before trackView records this screen, each time the
		// activity starts.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("My Jobs List");
	}
    
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
               
        if (AppModel.getAppModel().isLanguageEnglish())
		{
        	setContentView(R.layout.emp_my_jobs_list);
		}
		else
		{
		 	setContentView(R.layout.ar_emp_my_jobs_list);
		}
        
        tab1=(RelativeLayout)findViewById(R.id.tab1);
		tab1.setOnClickListener(this);
		tab2=(RelativeLayout)findViewById(R.id.tab2);
		tab2.setOnClickListener(this);
		ind1=findViewById(R.id.ind1);
		ind2=findViewById(R.id.ind2);
		
        myjobs_list = (ListView) findViewById(R.id.myjobs_list);
        footer = View.inflate(this, R.layout.footer_layout, null);
        
        reg_btnCancel = (ImageView) findViewById(R.id.reg_btnCancel);

        //Click cancel Button
        reg_btnCancel.setOnClickListener(new OnClickListener() {
        	@Override
            public void onClick(View v) {
            	onBackPressed();
            }
        });
        
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        
        String Url = "/emp/job/myjobs/?page="+Integer.toString(pageIndex);
        
    	BaytServiceManager task = new BaytServiceManager();
    	task.progressMsg = "Registration in process...";
    	// Request code 108 routes the reply to the job-list branch of onRequestSuccess.
    	task.execute(Url, 108, this, "GET", null );
    }

    
      
	@Override
	public void onRequestSuccess(String json, int request_code) {
		
		
		JSONArray jArr=null;
		switch(request_code){
		 case 108:
			 	// Keeps later onResume calls reloading page 1 while this shared flag stays set.
			 	AppModel.getAppModel().isFirstTime = true;
			 	// Page 1 replaces the tab lists and later pages add to them. myjobs is refilled
			 	// from the selected tab's list below; a later page with no jobs leaves it as it is.
			 	if(pageIndex <= 1){
			 	myjobs.clear();
			 	activeJobs.clear();
			 	inactivejobs.clear();
			 	}
			 	final MyJob jj = new MyJob();
				// A reply that is not JSON or lacks "jobs" leaves jArr null, which removes the
				// footer and keeps the current lists.
				try {
					JSONObject obj = new JSONObject(json);
					jArr = obj.getJSONArray("jobs");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
	            if(jArr != null && jArr.length()>0){
	            	if (jArr != null) { 
	            		for (int i=0;i<jArr.length();i++){ 
						
	            			// Each job has its own try, so a job missing a field such as
	            			// "expiration" is logged and skipped while the rest are kept.
	            			try {
							JSONObject jObj = jArr.getJSONObject(i);
							if(jObj.getString("id")!=null)
							{
								MyJob mjob=new MyJob(jObj.getString("id"), jObj.getString("title"), jObj.getString("applicantsCount"),  jObj.getString("status"), jObj.getString("expiration"), jObj.getString("viewCount"));
								String status = jObj.getString("status");
								// Split jobs into the active and inactive tabs by their status text
								String compareString = getString(R.string.active);
								// An exact, case-sensitive match with the resource text is needed
								// for a job to count as active.
								if(compareString.equals(status))
								{
									activeJobs.add(mjob);
								}
								else
								{
									inactivejobs.add(mjob);
								}
							}
	            			} catch (JSONException e) {
	            				Log.d("mydebug","Employee:My Job error "+ e.getMessage());
							}
	            		}
	            			// myjobs is rebuilt from the whole tab list, so after page 2 it holds
	            			// the selected tab's jobs from pages 1 and 2.
	            			myjobs.clear();
	            			if(isActiveTabClick==true)
	            			{
								if(activeJobs.size()>0)
								{
									// A tab with no jobs hides the list entirely.
									myjobs_list.setVisibility(View.VISIBLE);
									
									for(int i=0; i<activeJobs.size(); i++)
									{
										myjobs.add(activeJobs.get(i));
									}
								}
								else
								{
									myjobs_list.setVisibility(View.GONE);
								}
	            			}
	            			else
	            			{
								if(inactivejobs.size()>0)
								{
									myjobs_list.setVisibility(View.VISIBLE);
									
									for(int i=0; i<inactivejobs.size(); i++)
									{
										myjobs.add(inactivejobs.get(i));
									}
								}
								else
								{
									myjobs_list.setVisibility(View.GONE);
								}
	            			}
	            	}
	            	
	            	// Removing first keeps at most one footer, since each reply with jobs adds it
	            	// again.
	            	myjobs_list.removeFooterView(footer);
	                
	                // Counts only the selected tab's rows: the footer appears while that tab holds
	                // fewer than 1000.
	                if(myjobs.size() < 1000){
	                	// Non-selectable, so a footer tap never reaches the item listener, only
	                	// the text view's listener.
	                	myjobs_list.addFooterView(footer, null, false);
						final TextView moreJobs = (TextView) footer.findViewById(R.id.footerTextView);
						
						getString(R.string.footer_text);
						final ProgressBar moreJobsProgress = (ProgressBar) footer.findViewById(R.id.progressMoreJobs);
						
						
						// Clearing the spinner ends the in-flight state set by FetchMoreJObs and
						// re-enables the footer tap.
						moreJobsProgress.setVisibility(View.INVISIBLE);
						moreJobs.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Only load the next page when no load is in progress
									if(moreJobsProgress.getVisibility() != View.VISIBLE)
										FetchMoreJObs();	
								}
						});
	                }
	                                
	                Log.e("ListSize:", Integer.toString(myjobs.size()));
	                
	                
	                // Only page 1 sets the adapter; later pages redraw the view over the refilled
	                // myjobs.
	                if(pageIndex <= 1){	
	                	adapter=jj.new MyJobsAdapter(myjobs, this);
	                	myjobs_list.setAdapter(adapter);
	                }else{
	                	myjobs_list.invalidate();
	                }
	                myjobs_list.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos,
								long id) {
						
							Intent in = new Intent(getApplicationContext(), JobDetail.class);
							// Reads myjobs at click time, so positions map to whichever tab is
							// shown now.
							in.putExtra("job_id", myjobs.get(pos).getId());
							startActivity(in);
						}
					});
	                
	            } else {
	            	myjobs_list.removeFooterView(footer);
	            }
	            break;
	            
		 case 131:
			 Log.d("key: ","Status List" + json);
			 Intent in = new Intent(getApplicationContext(), StatusListing.class);
			 in.putExtra("json",json);
			 in.putExtra("job_id", job_id);
			 startActivity(in);
			 break;
		 
		 default: return;
			 				
		}
	}

	/**
	 * A failed next page hides the footer spinner and is taken back, so the footer asks for it again.
	 */
	@Override
	public void onRequestFailure(int error_code, int request_code) {
		ProgressBar moreJobsProgress = (ProgressBar) footer.findViewById(R.id.progressMoreJobs);
		// Only FetchMoreJObs shows this spinner, so a visible one marks a failed next page; e.g. a
		// failed page 3 returns pageIndex to 2.
		if(moreJobsProgress.getVisibility() == View.VISIBLE){
			pageIndex--;
			moreJobsProgress.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(AppModel.getAppModel().isFirstTime){
			// Clears the list shared through AppModel; this screen's own lists are reset when the
			// page-1 reply arrives.
			AppModel.getAppModel().myjobs.clear();
			pageIndex = 1;
			String Url = "/emp/job/myjobs/?page="+Integer.toString(pageIndex);
			
			BaytServiceManager task = new BaytServiceManager();
			task.execute(Url, 108, this, "GET", null );
		}
	}	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.btnCvStatus:
			MyJob jb1 = (MyJob) v.getTag();
	    	String jobID1 = jb1.getId();
	    	// Kept for the 131 reply, which brings back only the JSON and the request code.
	    	job_id = jobID1;
	    	
	    	BaytServiceManager task = new BaytServiceManager();
	    	task.progressMsg = "Status Listing...";
	    	task.execute("/emp/job/statuses/listing/"+jobID1+"/", 131, this, "GET", null );
	    	
	    	break;
	
		case R.id.jobTitle:
	    	MyJob jb = (MyJob) v.getTag();
	    	String jobID = jb.getId();
	    	
	    	Intent in = new Intent(getApplicationContext(), JobDetail.class);
	    	in.putExtra("job_id", jobID);
	    	startActivity(in);
	    	
	    	break;
		
		case R.id.tab1:
			isActiveTabClick = true;
			ind1.setVisibility(View.VISIBLE);
			ind2.setVisibility(View.INVISIBLE);
			
			// Switching tabs makes no request: it copies the stored list into myjobs, and an empty
			// tab hides the list.
			if(activeJobs.size() > 0)
			{
				myjobs_list.setVisibility(View.VISIBLE);
				myjobs.clear();
				for(int i=0; i<activeJobs.size(); i++)
				{
					myjobs.add(activeJobs.get(i));
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				
				myjobs_list.setVisibility(View.GONE);
			}
			
		  break;
		  
		case R.id.tab2:
			// The flag also decides which list the next page reply copies into myjobs.
			isActiveTabClick = false;
			ind1.setVisibility(View.INVISIBLE);
			ind2.setVisibility(View.VISIBLE);
						
			if(inactivejobs.size() > 0)
			{
				myjobs_list.setVisibility(View.VISIBLE);
				myjobs.clear();
				for(int i=0; i<inactivejobs.size(); i++)
				{
					myjobs.add(inactivejobs.get(i));
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				myjobs_list.setVisibility(View.GONE);
			}
			
		  break;
		  default: return;
		}
	}
	
	public void FetchMoreJObs(){
		// Raised before the URL is built, so from page 1 this asks for ?page=2.
		pageIndex++;
		String Url = "/emp/job/myjobs/?page="+Integer.toString(pageIndex);
		
		BaytServiceManager task = new BaytServiceManager();
		// No progress dialog; the footer spinner below marks the load and blocks repeat taps until
		// the reply or the failure hides it.
		task.showProgress = false;
		task.execute(Url, 108, this, "GET", null );
    	
		ProgressBar moreJobsProgress = (ProgressBar) footer.findViewById(R.id.progressMoreJobs);
		moreJobsProgress.setVisibility(View.VISIBLE);
	}
	
}
