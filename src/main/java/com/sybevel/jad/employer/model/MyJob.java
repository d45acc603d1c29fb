/*
 * Parses the employer's own job postings from a JSON array into MyJob rows and shows them in a
 * list through MyJobsAdapter. getMyJobs appends to the shared AppModel myjobs list and returns
 * that same list, so the adapter and the rest of the app see one collection. Each row shows the
 * title plus applicant, view, expiry and status texts. It colours a status button by comparing the
 * status with the localized "active" string, and it forwards clicks on the title and the button to
 * the Context, which must implement View.OnClickListener.
 */
package com.sybevel.jad.employer.model;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.model.AppModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJob {

	String id;
	String title;
	String applicantsCount;
	String status;
	String expiration;
	String viewCount;

	public MyJob() {}

	public MyJob(String id, String title, String apcount, String status, String exp, String vc) {
		this.id = id;
		this.title = title;
		this.applicantsCount = apcount;
		this.status = status;
		this.expiration = exp;
		this.viewCount = vc;

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getApplicantsCount() {
		return applicantsCount;
	}

	public void setApplicantsCount(String applicantsCount) {
		this.applicantsCount = applicantsCount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getExpiration() {
		return expiration;
	}

	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	/**
	 * Nothing is cleared first, so calling this twice with the same array lists each job twice.
	 * All six keys must be present: a missing one makes getString throw, and that job is skipped
	 * silently. A null array returns the shared list unchanged.
	 */
	public ArrayList<MyJob> getMyJobs(JSONArray jArr) {

		if (jArr != null) {
			for (int i = 0; i < jArr.length(); i++) {
				try {
					JSONObject jObj = jArr.getJSONObject(i);
					if (jObj.getString("id") != null) {
						MyJob mjob = new MyJob(jObj.getString("id"), jObj.getString("title"), jObj.getString("applicantsCount"), jObj.getString("status"), jObj.getString("expiration"), jObj.getString("viewCount"));
						AppModel.getAppModel().myjobs.add(mjob);
					}

				} catch (JSONException e) {
				}
			}
		}
		return AppModel.getAppModel().myjobs;
	}

	public class MyJobsAdapter extends BaseAdapter {
		List<MyJob> ct;
		Context cx;

		public MyJobsAdapter(List<MyJob> c, Context cc) {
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

		/**
		 * The layout language is chosen only when a new row is inflated, so a recycled convertView
		 * keeps the layout it was first inflated with.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if(AppModel.getAppModel().isLanguageEnglish())
                    convertView = inflater.inflate(R.layout.emp_myjobs_list_item, null);
                else
                    convertView = inflater.inflate(R.layout.ar_emp_myjobs_list_item, null);
            }

            TextView jobTitle        = (TextView)convertView.findViewById(R.id.jobTitle);

            TextView app_count       =   (TextView)convertView.findViewById(R.id.app_count);

            TextView status            = (TextView)convertView.findViewById(R.id.status);

            TextView expiration       =(TextView)convertView.findViewById(R.id.expiration);

            TextView viewCount      = (TextView)convertView.findViewById(R.id.viewCount);

            Button btnCvStatus=(Button)convertView.findViewById(R.id.btnCvStatus);


            if(AppModel.getAppModel().isLanguageArabic()){
                jobTitle.setGravity(Gravity.RIGHT);
            }
            jobTitle.setText(ct.get(position).getTitle());
            // Each label is a localized caption, then ": ", then the raw string from the JSON. For
            // example, applicantsCount "12" gives the applicants caption followed by ": 12".
            app_count.setText(AppModel.getAppModel().applicationContext.getString(R.string.applicants) +": "+ct.get(position).getApplicantsCount());
            viewCount.setText(AppModel.getAppModel().applicationContext.getString(R.string.views)+": "+ct.get(position).getViewCount());
            expiration.setText(AppModel.getAppModel().applicationContext.getString(R.string.expires_in) +": "+ct.get(position).getExpiration());
            status.setText(AppModel.getAppModel().applicationContext.getString(R.string.status) +": "+ct.get(position).getStatus());

            String compareString=AppModel.getAppModel().applicationContext.getString(R.string.active);

            // The match is exact and uses the current locale's text. The green drawable therefore
            // appears only when the server sends a status identical to R.string.active, and any
            // other value gets the other drawable.
            if(ct.get(position).getStatus().equals(compareString))
                btnCvStatus.setBackgroundDrawable(AppModel.getAppModel().applicationContext.getResources().getDrawable(R.drawable.click_green));
            else
                btnCvStatus.setBackgroundDrawable(AppModel.getAppModel().applicationContext.getResources().getDrawable(R.drawable.click_gred));

            // The tags carry the whole MyJob so the shared click handler can tell which row was
            // hit. The casts throw ClassCastException if cx does not implement
            // View.OnClickListener.
            jobTitle.setTag(ct.get(position));
            jobTitle.setOnClickListener((View.OnClickListener) cx);
            btnCvStatus.setOnClickListener((View.OnClickListener) cx);
            btnCvStatus.setTag(ct.get(position));

            return convertView;
		}
	}
}
