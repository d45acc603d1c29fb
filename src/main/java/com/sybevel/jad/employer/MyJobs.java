/*
 * Shows an employer's posted jobs in a paged list and opens a job's detail or status listing.
 * onCreate and onResume request page 1 of /emp/job/myjobs/ under request code 108.
 * onRequestSuccess parses the "jobs" array, sets the adapter on page 1 and adds a footer whose tap
 * calls FetchMoreJObs for the next page. pageIndex is the shared page cursor: FetchMoreJObs raises
 * it, onResume resets it to 1 and onRequestFailure lowers it when a next-page load fails. A status
 * button click stores job_id and issues request 131, whose reply is passed with that id to
 * StatusListing.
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
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.employer.model.MyJob;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.services.BaytServiceManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJobs extends Activity implements IHttpRequester, OnClickListener{

	ListView myjobs_list;
	ImageView reg_btnCancel;
	
    Button btnSubmit;
    
    /**
     * Page the next request asks for; onRequestSuccess reads it to decide whether a reply replaces
     * the adapter (1 or less) or only redraws the list.
     */
    public int pageIndex = 1;
    View footer;
    /**
     * Id of the job whose status list was last requested, kept so the 131 reply can pass it on.
     */
    String job_id;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Empties the job list shared through AppModel before the first page is requested.
        AppModel.getAppModel().myjobs.clear();
               
        if (AppModel.getAppModel().isLanguageArabic())
		{
        	setContentView(R.layout.ar_emp_my_jobs);
		}
		else
		{
		 	setContentView(R.layout.emp_my_jobs);
		}
        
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
    	// Request code 108 marks the job-list fetch so onRequestSuccess routes the reply to its
    	// job-list branch.
    	task.execute(Url, 108, this, "GET", null );
    	
    }

    
      
	@Override
	public void onRequestSuccess(String json, int request_code) {
		
		Log.d("mydebug","response is : "+ json);
		
		JSONArray my_job_array=null;
		switch(request_code){
		 case 108:
			 
				// Keeps later onResume calls reloading page 1 while this shared flag stays set.
				AppModel.getAppModel().isFirstTime = true;
				// Page 1 replaces the list: onCreate and onResume may both ask for it.
				if(pageIndex <= 1)
					AppModel.getAppModel().myjobs.clear();
				final MyJob jj = new MyJob();
				// A reply that is not JSON or lacks "jobs" is logged and leaves my_job_array null,
				// which falls through to removing the footer.
				try {
					JSONObject obj = new JSONObject(json);
					my_job_array = obj.getJSONArray("jobs");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
	            if(my_job_array != null && my_job_array.length()>0){
	            	
	                final List<MyJob> data = jj.getMyJobs(my_job_array);
	                // Removing first keeps at most one footer, since every successful page adds it
	                // again.
	                myjobs_list.removeFooterView(footer);
	                
	                // The footer is shown only when the parsed page holds fewer than 1000 jobs.
	                if(data.size() < 1000){
	    				// A non-selectable footer never triggers the item listener; taps reach
	    				// only the footer text's own listener.
	    				myjobs_list.addFooterView(footer, null, false);	
						final TextView moreJobs = (TextView) footer.findViewById(R.id.footerTextView);
						
						getString(R.string.footer_text);
						final ProgressBar moreJobsProgress = (ProgressBar) footer.findViewById(R.id.progressMoreJobs);
						
						// Hiding the spinner ends the in-flight state that FetchMoreJObs set, so
						// the footer accepts the next tap.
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
	                                
	                Log.e("ListSize:", Integer.toString(data.size()));
	                
	                
	                if(pageIndex <= 1){	
	                	myjobs_list.setAdapter(jj.new MyJobsAdapter(data, this));
	                }else{
	                	myjobs_list.invalidate();
	                }
	                
	                
	                // The listener is replaced on each reply and maps positions into this reply's
	                // data list.
	                myjobs_list.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos,
								long id) {
						
							Intent in = new Intent(getApplicationContext(), JobDetail.class);
							in.putExtra("job_id", data.get(pos).getId());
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
		// Only FetchMoreJObs makes this spinner visible, so its state marks a failed next page;
		// e.g. a failed page 3 sets pageIndex back to 2 and the next tap asks for page 3 again.
		if(moreJobsProgress.getVisibility() == View.VISIBLE){
			pageIndex--;
			moreJobsProgress.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId())
		{
		case R.id.btnCvStatus:
			// The clicked view's tag must hold a MyJob; any other type makes the cast throw
			// ClassCastException.
			MyJob jb1 = (MyJob) v.getTag();
	    	String jobID1 = jb1.getId();
	    	// Saved for the 131 reply, which brings back only the JSON and the request code.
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
		default: return;
		}
	}

	public void FetchMoreJObs(){
		// Raised before the URL is built, so from page 1 this asks for ?page=2.
		pageIndex++;
		String Url = "/emp/job/myjobs/?page="+Integer.toString(pageIndex);
		
		BaytServiceManager task = new BaytServiceManager();
		// No progress dialog; the footer spinner shown below marks the load and blocks repeat
		// taps.
		task.showProgress = false;
		task.execute(Url, 108, this, "GET", null );
    	
		ProgressBar moreJobsProgress = (ProgressBar) footer.findViewById(R.id.progressMoreJobs);
		moreJobsProgress.setVisibility(View.VISIBLE);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(AppModel.getAppModel().isFirstTime){
			AppModel.getAppModel().myjobs.clear();
			// Resetting to 1 makes the reply build a fresh adapter rather than extend the list.
			pageIndex = 1;
			String Url = "/emp/job/myjobs/?page="+Integer.toString(pageIndex);
			
			BaytServiceManager task = new BaytServiceManager();
			task.execute(Url, 108, this, "GET", null );
		}
	}	
}
