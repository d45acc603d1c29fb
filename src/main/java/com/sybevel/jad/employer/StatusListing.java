/*
 * Lists the CV statuses of one job, with a count for each, and opens the matching CV list when a
 * status is tapped. onCreate reads the status JSON and the job id from the launching intent and
 * parses the statuses array into StatusModel rows. It then hands those rows to StatusListAdapter
 * through the shared statusListdata list. A tap looks up the row by its position and sends its
 * status id, with the job id, to CvsListNew. Of the IHttpRequester callbacks, only request code
 * 132 is acted on, and it opens CVList with the reply.
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusListing extends Activity implements IHttpRequester {

	ListView JobStatuslistview;
	/**
	 * Filled once in onCreate before the adapter is set; the adapter and the click handler both
	 * index into it by position.
	 */
	List<StatusModel> statusListdata = new ArrayList<StatusModel>();
	String status_id, job_id;
	ImageView Btnback, HomeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status_listing);

		// get json from intent
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry the json and job_id extras; job_id is kept for every
		// later status tap.
		String json = extras.getString("json");
		job_id = getIntent().getExtras().getString("job_id");

		Btnback = (ImageView) findViewById(R.id.Btnback);
		Btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		HomeBtn = (ImageView) findViewById(R.id.HomeBtn);
		HomeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Home starts EmpHome with no intent flags, on top of this screen.
				Intent in = new Intent(getApplicationContext(), EmpHome.class);
				startActivity(in);
			}
		});

		// Parse the JSON file here
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray obj_arr = obj.getJSONArray("statuses");

			// Each entry needs id, status_title and count, and getString throws if any is missing.
			// Rows parsed before that entry stay in the list and are still shown.
			for (int i = 0; i < obj_arr.length(); i++) {
				JSONObject status_obj = obj_arr.getJSONObject(i);
				String id = status_obj.getString("id");
				String status_title = status_obj.getString("status_title");
				String count = status_obj.getString("count");
				statusListdata.add(new StatusModel(id, status_title, count));
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		// Create Adapter and pass statuslistdata as parameter
		JobStatuslistview = (ListView) findViewById(R.id.JobStatuslistview);
		StatusListAdapter adapter = new StatusListAdapter();
		JobStatuslistview.setAdapter(adapter);
		JobStatuslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The list position maps straight into statusListdata, since the adapter shows the
				// rows in that same order.
				status_id = statusListdata.get(pos).getStatusID();
				GoToCvList(status_id);
			}
		});

	}

	// GoTo CV's List
	public void GoToCvList(String id) {
		Intent in = new Intent(getApplicationContext(), CvsListNew.class);
		in.putExtra("status_id", id);
		in.putExtra("job_id", job_id);
        // The tag tells CvsListNew that this list comes from a status, so it gets status_id and
        // job_id rather than search criteria.
        in.putExtra("tag","status_listing");
		startActivity(in);

	}

	/* Custom adapter class */

	public class StatusListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return statusListdata.size();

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
			// Recycled row views are reused, and only new rows are inflated from status_list_item.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.status_list_item, null);

			TextView status_title = (TextView) convertView
					.findViewById(R.id.status_title);
			status_title.setText(statusListdata.get(pos).getStatusTitle());

			TextView status_count = (TextView) convertView
					.findViewById(R.id.status_count);
			// Example: a count of 5 shows the status_count string, a space, then 5.
			status_count.setText(getResources().getString(R.string.status_count)+" "+statusListdata.get(pos).getCount());

			return convertView;
		}
	}

	public class StatusModel {
		private String id, status_title, count;

		public StatusModel(String id, String status_title, String count) {
			this.id = id;
			this.status_title = status_title;
			this.count = count;
		}

		public String getStatusID() {
			return id;
		}

		public String getStatusTitle() {
			return status_title;
		}

		public String getCount() {
			return count;
		}

	}

	/* END: Custom adapter class */

	// ******************************************
	// Implementation of IHttpRequester
	// ******************************************

	@Override
	public void onRequestSuccess(String json, int request_code) {

		switch (request_code) {

		case 132:
			// The JSON from request code 132 is passed to CVList unparsed, tagged as a CV listing.
			Intent in = new Intent(getApplicationContext(), CVList.class);
			in.putExtra("json", json);
            in.putExtra("tag","cv_listing");
			startActivity(in);
			break;

		}
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {

	}

	// ************************- End -**************************

}
