/*
 * Shows an employer a paged list of CVs pulled from one of four server queries, chosen by the
 * launching intent's "tag" extra: a CV search, a folder, a saved search or the applicants of a job
 * with a given status. onCreate sends the page 1 request through BaytServiceManager, passing this
 * activity as the IHttpRequester callback. onRequestSuccess picks the JSON array for the tag,
 * appends its rows to cvdata, builds the adapter once and manages a "more" footer. Tapping the
 * footer calls FetchMoreCVs, which resends the same query for the next page. onRequestFailure
 * rolls the page number back, and a row click opens CvDetail.
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.jad.R;
import com.sybevel.jad.adapter.CVListAdapter;
import com.sybevel.jad.adapter.CVListAdapter.CvListViewHandler;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.employer.model.CVModelNew;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.services.BaytServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request parameters are kept in fields so that each later page repeats the first query with
 * only the page number changed.
 */
public class CvsListNew extends Activity implements IHttpRequester, OnClickListener,
		CvListViewHandler {
	ListView CVlistview;
	CVListAdapter adapter;
	View empty_layout;
	View footer;
	ImageView Cvdetails_back, CVdetails_backtoHomeBtn;
	String icode, tag;
	/**
	 * Rows from every page accumulate here. The adapter built on page 1 wraps this same list, so
	 * later pages append to it rather than replace it.
	 */
	List<CVModelNew> cvdata = new ArrayList<CVModelNew>();
	String keyword,keyword_operator,residence,nationality,jb_title,jb_title_operator,gender,degree,status_id,job_id,folder_id,agent_id;
	String cvid;
	/**
	 * Starts at 1. FetchMoreCVs increments it before sending, and onRequestFailure decrements it
	 * when the footer spinner shows a page was in flight.
	 */
	public int pageIndex = 1;
	/**
	 * The count of CVs the last page brought; under 10 (or 0) removes the footer.
	 */
	int length=2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both layouts must supply every view id looked up below.
		if (AppModel.getAppModel().isLanguageEnglish()) {
			setContentView(R.layout.cv_list_new);
		} else
			setContentView(R.layout.ar_cv_list_new);

		Cvdetails_back = (ImageView) findViewById(R.id.Cvdetails_back);
		CVdetails_backtoHomeBtn = (ImageView) findViewById(R.id.CVdetails_backtoHomeBtn);
		// Both views are inflated without a parent. The footer is attached to the list only in
		// onRequestSuccess, and empty_layout becomes the whole content when there is nothing to
		// show.
		empty_layout = View.inflate(this, R.layout.nocv_layout, null);
		footer = View.inflate(this, R.layout.footer_layout, null);
		
		CVlistview = (ListView) findViewById(R.id.CVlistview);
		// The launching intent must carry extras with a "tag". A missing bundle or tag throws here
		// or at the first equals call below.
		tag=getIntent().getExtras().getString("tag");

		Cvdetails_back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});

		CVdetails_backtoHomeBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(), EmpHome.class);
				startActivity(in);
			}
		});
		// Only residence and nationality are optional here; they fall back to an empty string so
		// the map always holds all eight criteria. A missing required extra makes toString throw,
		// and the catch below then leaves the screen with no request sent.
		if(tag.equals("search_cv"))
		{
		   try{
			   	Intent i = getIntent();
				keyword = i.getStringExtra("keyword").toString();
			   	keyword_operator = i.getStringExtra("keyword_operator").toString();
			   	if(i.getStringExtra("residence")!=null){
			   		residence = i.getStringExtra("residence").toString();
			   		}
			   	else
			   	{
			   		residence="";
			   	}
			   	if(i.getStringExtra("nationality")!=null){
			   		nationality = i.getStringExtra("nationality").toString();}
			   	else
			   	{
			   		nationality="";
			   	}
			   	jb_title = i.getStringExtra("jb_title").toString();
			   	jb_title_operator = i.getStringExtra("jb_title_operator").toString();
			   	gender = i.getStringExtra("gender").toString();
			   	degree = i.getStringExtra("degree").toString();
			   	
			   	Map<String, String> postValues = new HashMap<String, String>();
				postValues.put("keyword", keyword);
				postValues.put("keyword_operator", keyword_operator);
				postValues.put("residence", residence);
				postValues.put("nationality", nationality);
				postValues.put("jb_title", jb_title);
				postValues.put("jb_title_operator", jb_title_operator);
				postValues.put("gender", gender);
				postValues.put("degree", degree);
				postValues.put("page",Integer.toString(pageIndex));
				for (Map.Entry<String, String> values : postValues.entrySet()) {
					Log.d("mydebug", "Key: " + values.getKey() + " Value: "
							+ values.getValue());
				}
				
				// The first page shows a progress dialog with this message, while FetchMoreCVs
				// sets showProgress to false and uses the footer spinner instead.
				BaytServiceManager task = new BaytServiceManager();
				task.progressMsg = "CV Seraching...";
				// Request code 118 and this endpoint are shared with the saved_searches branch.
				// Both parse the response from the same "CVs" key.
				task.execute("/emp/cv/search/",
						118, this, "POST", postValues);
		   }
		   catch(Exception e){e.printStackTrace();}
		}
		else if(tag.equals("folder_list_view")){
			folder_id=getIntent().getStringExtra("folder_id").toString();
			// A folder id of "-1" sends no request, so no callback arrives and the list keeps its
			// initial, unfilled state.
			if(!folder_id.equals("-1")){
				HashMap<String, String> postValues = new HashMap<String, String>();
			    postValues.put("folder_id", folder_id);
			    postValues.put("page",Integer.toString(pageIndex));
			    for (Map.Entry<String, String> values : postValues.entrySet()) {
					Log.d("mydebug", "Key: " + values.getKey() + " Value: "
							+ values.getValue());
				}
				
				BaytServiceManager task = new BaytServiceManager();
				task.progressMsg = "Folder List...";
				task.execute("/emp/folders/view/",
						133, this, "POST", postValues);
			 }
		}
		else if(tag.equals("saved_searches")){
			agent_id = getIntent().getStringExtra("agent_id").toString();
			Map<String, String> postValues = new HashMap<String, String>();
			postValues.put("agent_id", agent_id);
			postValues.put("page",Integer.toString(pageIndex));
			for (Map.Entry<String, String> values : postValues.entrySet()) {
				Log.d("mydebug", "Key: " + values.getKey() + " Value: "+ values.getValue());
			}
			BaytServiceManager task = new BaytServiceManager();
			task.progressMsg = "CV Seraching...";
			task.execute("/emp/cv/search/",
					118, this, "POST", postValues);
		}
		else if(tag.equals("status_listing")){
			Intent i = getIntent();
			status_id = i.getStringExtra("status_id").toString();
		    job_id = i.getStringExtra("job_id").toString();
		    Log.d("Page",Integer.toString(pageIndex));
			BaytServiceManager task = new BaytServiceManager();
			task.progressMsg = "CVs Listing...";
			// The GET branch puts its parameters in the query string and passes null as the post
			// map. Request code 132 differs from the POST requests.
			task.execute("/emp/job/applicants/cvs/listing/?jb_id="+job_id+"&status_id="+status_id+"&page="+Integer.toString(pageIndex),
					132, this, "GET",null);			
		}
		
		
	}

	@Override
	public void onRequestSuccess(String json, int request_code) {
		Log.d("CV search Successfull", json);
		// The array key depends on the tag: "CVs" for both search kinds, "folder" for folders, and
		// lowercase "cvs" for status listings.
		JSONArray obj_arr = null;
		try {
			JSONObject obj = new JSONObject(json);

			if (tag.equals("search_cv")) {
				obj_arr = obj.getJSONArray("CVs");
			}
			else if(tag.equals("saved_searches")){
				obj_arr = obj.getJSONArray("CVs");
			}
			else if(tag.equals("folder_list_view")){
				obj_arr = obj.getJSONArray("folder");
			}
			else if(tag.equals("status_listing")){
				obj_arr = obj.getJSONArray("cvs");
			}
			// length is set before the loop, so it holds the page's array size even if a row fails
			// to parse. Rows read before a JSONException stay in cvdata.
			length=obj_arr.length();
			for (int i = 0; i < obj_arr.length(); i++) {

				JSONObject cvobj = obj_arr.getJSONObject(i);

				// getString throws on any missing field, which ends this page's parsing at that
				// row.
				String cv_id = cvobj.getString("cv_id");
				String icode = cvobj.getString("icode");
				String name = cvobj.getString("name");
				String cv_title = cvobj.getString("cv_title");
				String gender = cvobj.getString("gender");
				String age = cvobj.getString("age");
				String photo = cvobj.getString("photo");
				Log.d("CV_ID", cv_id);
				cvdata.add(new CVModelNew(cv_id, icode, name, cv_title, gender,age,
						photo));

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.d("Totel CVS", Integer.toString(cvdata.size()));
		
		// The test is on the total list, so the empty layout appears only when no page has brought
		// a row. A later page with no rows still takes this branch.
		if (cvdata != null && cvdata.size() != 0) {
			CVlistview.removeFooterView(footer);
			// The footer is removed first so it is never added twice. It is re-added only while
			// the total is under 1000, so paging stops there. It is dropped again when this page
			// brought under 10. For example, a page of 10 keeps the footer and one of 7 removes it.
			if(cvdata.size()<1000)
			{
				CVlistview.addFooterView(footer, null, false);
				TextView moreJobs = (TextView) footer.findViewById(R.id.footerTextView);
				ProgressBar moreJobsProgress = (ProgressBar) footer.findViewById(R.id.progressMoreJobs);
				moreJobsProgress.setVisibility(View.INVISIBLE);
				moreJobs.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ProgressBar moreJobsProgress = (ProgressBar) footer.findViewById(R.id.progressMoreJobs);
						int vis = moreJobsProgress.getVisibility();
						
						// a visible progress bar means a page is already loading
						if(vis != View.VISIBLE)
						{
							FetchMoreCVs();
						}
					}
				});
				
				if(length< 10)
				{
					CVlistview.removeFooterView(footer);
				}
			}
			// Only the first page builds an adapter. Later pages just invalidate the list, which
			// relies on the adapter sharing cvdata.
			if (pageIndex <= 1) {
				adapter = new CVListAdapter(this, android.R.layout.simple_list_item_1, (ArrayList<CVModelNew>) cvdata);
				
				CVlistview.setAdapter(adapter);
			}
			else
			{
				CVlistview.invalidate();
			}
			
		} else {
			// Replacing the content view discards the list and its header buttons, so this layout
			// provides its own back button.
			setContentView(empty_layout);
			TextView displayMessage = (TextView) empty_layout
					.findViewById(R.id.diplayMessage);
			ImageView backBtn = (ImageView) empty_layout
					.findViewById(R.id.back);
			backBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					onBackPressed();
				}

			});

			displayMessage.setText(getString(R.string.msg_noCVToDisplay));
		}
		// An empty array drops the footer. This also covers a page that failed to parse, because
		// length is still 2 then only if the array was never read.
		if(length==0)
		{	CVlistview.removeFooterView(footer);}
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		// Hiding the spinner lets the footer accept another tap after a failed request; a failed
		// next page is taken back, so that page is the one requested again.
		ProgressBar moreJobsProgress = (ProgressBar) footer.findViewById(R.id.progressMoreJobs);
		if (moreJobsProgress.getVisibility() == View.VISIBLE)
			pageIndex--;
		moreJobsProgress.setVisibility(View.INVISIBLE);
	}

	/**
	 * Paging is driven only by footer taps; this callback does nothing.
	 */
	@Override
	public void onListEndApproaching() {
	}
	/**
	 * Mirrors the request branches of onCreate for the same tag but with the page already
	 * advanced, e.g. from 1 to 2 on the first tap. search_cv and folder_list_view reuse the stored
	 * fields, while saved_searches and status_listing read their ids from the intent again.
	 */
	private void FetchMoreCVs() {
		pageIndex++;
		if (tag.equals("search_cv")) {
			Map<String, String> postValues = new HashMap<String, String>();
			postValues.put("keyword", keyword);
			postValues.put("keyword_operator", keyword_operator);
			postValues.put("residence", residence);
			postValues.put("nationality", nationality);
			postValues.put("jb_title", jb_title);
			postValues.put("jb_title_operator", jb_title_operator);
			postValues.put("gender", gender);
			postValues.put("degree", degree);
			postValues.put("page",Integer.toString(pageIndex));
			for (Map.Entry<String, String> values : postValues.entrySet()) {
				Log.d("mydebug", "Key: " + values.getKey() + " Value: "
						+ values.getValue());
			}
			
			BaytServiceManager task = new BaytServiceManager();
			task.showProgress = false;
			task.execute("/emp/cv/search/",
					118, this, "POST", postValues);
		}
		else if(tag.equals("folder_list_view")){
			HashMap<String, String> postValues = new HashMap<String, String>();
		    postValues.put("folder_id", folder_id);
		    postValues.put("page",Integer.toString(pageIndex));
		    for (Map.Entry<String, String> values : postValues.entrySet()) {
				Log.d("mydebug", "Key: " + values.getKey() + " Value: "
						+ values.getValue());
			}
			
			BaytServiceManager task = new BaytServiceManager();
			task.showProgress = false;
			task.execute("/emp/folders/view/",
					133, this, "POST", postValues);
			
		}
		else if(tag.equals("saved_searches")){
			agent_id = getIntent().getStringExtra("agent_id").toString();
			Map<String, String> postValues = new HashMap<String, String>();
			postValues.put("agent_id", agent_id);
			postValues.put("page",Integer.toString(pageIndex));
			for (Map.Entry<String, String> values : postValues.entrySet()) {
				Log.d("mydebug", "Key: " + values.getKey() + " Value: "+ values.getValue());
			}
			BaytServiceManager task = new BaytServiceManager();
			task.showProgress = false;
			task.execute("/emp/cv/search/",118, this, "POST", postValues);
		}
		else if(tag.equals("status_listing")){
			Intent i = getIntent();
			status_id = i.getStringExtra("status_id").toString();
		    job_id = i.getStringExtra("job_id").toString();
		    Log.d("Page",Integer.toString(pageIndex));
			BaytServiceManager task = new BaytServiceManager();
			task.showProgress = false;
			task.execute("/emp/job/applicants/cvs/listing/?jb_id="+job_id+"&status_id="+status_id+"&page="+Integer.toString(pageIndex),
					132, this, "GET",null);			
		}
		
		// The spinner is shown after the request is queued. It stays visible until
		// onRequestSuccess re-adds the footer and hides it, or onRequestFailure hides it. While it
		// shows, footer taps are ignored.
		ProgressBar moreJobsProgress = (ProgressBar) footer.findViewById(R.id.progressMoreJobs);
		moreJobsProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The clicked view's tag must be an Integer index into cvdata. A non-Integer tag fails the
		// cast, and an index past the list throws.
		CVModelNew cvItem = cvdata.get((Integer) v.getTag());
		icode = cvItem.getIcode();

		// An icode of "0" shows a toast instead of opening details. Otherwise CvDetail receives
		// the row's cvid and icode as extras.
		if (icode.equals("0")) {
			Toast.makeText(getApplicationContext(),
					"Invalid icode: " + icode, Toast.LENGTH_LONG).show();
		} else {
			Intent in = new Intent(getApplicationContext(),
					CvDetail.class);
			in.putExtra("cvid", cvItem.getCvID());
			in.putExtra("icode", cvItem.getIcode());
			startActivity(in);
		}
		 
	}

}
