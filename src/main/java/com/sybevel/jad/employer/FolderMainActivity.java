/*
 * Fetches the employer's CV folders and shows them in an expandable list grouped under localized
 * headings. onCreate picks the Arabic or the default layout, sets up the list and sends a POST
 * with request code 126. onRequestSuccess parses the default, custom and shared arrays into
 * separate lists. It then maps the default and shared lists to their headings for
 * ExpandableListAdapter. Tapping a child folder opens CvsListNew with that folder's id.
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.services.BaytServiceManager;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderMainActivity extends Activity implements IHttpRequester {

	ExpandableListAdapter listAdapter;
	ExpandableListView expListView;
	List<String> listDataHeader;
	/**
	 * The child click handler looks groups up by heading text, so these keys must equal the
	 * entries of listDataHeader.
	 */
	HashMap<String, List<FolderModel>> listDataChild;
	ImageView jobdetails_back;
	String folder_id;
	/**
	 * These lists are created once with the activity, so rows from every 126 response build up in
	 * them.
	 */
	List<FolderModel> defaultList = new ArrayList<FolderModel>();
	List<FolderModel> customList = new ArrayList<FolderModel>();
	List<FolderModel> sharedList = new ArrayList<FolderModel>();

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including returns from a stopped state, so each return counts as
		// another "Folder List" view.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Folder List");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppModel.getAppModel().isLanguageArabic()) {
			setContentView(R.layout.ar_f_activity_main);
		} else {
			setContentView(R.layout.f_activity_main);
		}
		jobdetails_back = (ImageView) findViewById(R.id.jobdetails_back);
		jobdetails_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// get the listview
		expListView = (ExpandableListView) findViewById(R.id.lvExp);
		expListView.setDivider(null);
		expListView.setDividerHeight(5);
		expListView.setGroupIndicator(null);
		FolderListFunc();
		// Listview Group click listener

		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning false leaves the click unhandled, so the list still expands and
				// collapses as usual.
				return false;
			}
		});
	}

	@Override
	public void onRequestSuccess(String json, int request_code) {
		switch (request_code) {
		case 126:
			/**
			 * 1st Create the Header List.
			 */
			listDataHeader = new ArrayList<String>();
			listDataChild = new HashMap<String, List<FolderModel>>();
			// Headings come from string resources, so the map keys follow the app language; index
			// 0 holds default folders and index 1 shared folders.
			listDataHeader.add(AppModel.getAppModel().applicationContext.getString(R.string.default_cv_folders));
			listDataHeader.add(AppModel.getAppModel().applicationContext.getString(R.string.shared_cv_folders));
			/**
			 * 2nd get the Child Data from the JSON.
			 */
			try {
				JSONObject obj_main = new JSONObject(json);
				JSONArray json_arr_folder = obj_main.getJSONArray("folders");
				JSONArray json_arr_0 = json_arr_folder.getJSONArray(0);
				JSONObject obj1 = json_arr_0.getJSONObject(0);
				/* Default List. */
				JSONArray json_arr_default = obj1.getJSONArray("default");
				for (int i = 0; i < json_arr_default.length(); i++) {
					JSONObject folderobj = json_arr_default.getJSONObject(i);
					String sfolder_id = folderobj.getString("folder_id");
					String title = folderobj.getString("title");
					String count = folderobj.getString("count");
					defaultList.add(new FolderModel("Default", sfolder_id, title, count));
				}
				/* Custom List */
				JSONArray json_arr_custom = obj1.getJSONArray("custom");
				for (int i = 0; i < json_arr_custom.length(); i++) {
					JSONObject folderobj = json_arr_custom.getJSONObject(i);
					String sfolder_id = folderobj.getString("folder_id");
					String title = folderobj.getString("title");
					String count = folderobj.getString("count");
					customList.add(new FolderModel("Custom", sfolder_id, title, count));
				}
				/* Shared List. */
				JSONArray json_arr_shared = obj1.getJSONArray("shared");
				for (int i = 0; i < json_arr_shared.length(); i++) {
					JSONObject folderobj = json_arr_shared.getJSONObject(i);
					String sfolder_id = folderobj.getString("folder_id");
					String title = folderobj.getString("title");
					String count = folderobj.getString("count");
					sharedList.add(new FolderModel("Shared", sfolder_id, title, count));
				}
			} catch (JSONException je) {

			}
			// Adding child data
			listDataChild.put(listDataHeader.get(0), defaultList); // Header, Child data
			listDataChild.put(listDataHeader.get(1), sharedList); // Header, Child data
			listAdapter = new ExpandableListAdapter(FolderMainActivity.this, listDataHeader, listDataChild);
			// setting list adapter
			expListView.setAdapter(listAdapter);
			// Listview Child click listener
			expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
						long id) {
					// groupPosition picks the heading, the heading picks the child list, and
					// childPosition picks the folder; for example, group 1, child 0 is the first
					// shared folder.
					folder_id = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).getFolderID();
					
					Intent in = new Intent(getApplicationContext(), CvsListNew.class);
					in.putExtra("folder_id", folder_id);
					in.putExtra("tag", "folder_list_view");
					startActivity(in);
					return false;
				}
			});
			break;
		case 133:
			// Code 133 forwards the raw response text to CVList without parsing it here.
			Intent in = new Intent(getApplicationContext(), CVList.class);
			in.putExtra("json", json);
			in.putExtra("tag", "folder_list_view");
			startActivity(in);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		switch (request_code) {
		default:
			break;
		}
	}

	private void FolderListFunc() {
		final BaytServiceManager task = new BaytServiceManager();
		// Request code 126 routes the reply into the folder branch of onRequestSuccess; no value
		// map is sent with the POST.
		task.progressMsg = "Folder List...";
		task.execute("/emp/folders/list/", 126, this, "POST", null);
	}

	/**
	 * The header field records which JSON array the row came from, not the localized heading.
	 */
	public class FolderModel {

		private String header;
		private String folder_id;
		private String folder_title;
		private String folder_count;

		public FolderModel(String header, String folder_id, String folder_title, String folder_count) {
			this.header = header;
			this.folder_id = folder_id;
			this.folder_title = folder_title;
			this.folder_count = folder_count;
		}

		public String getFolderHeader() {
			return header;
		}

		public String getFolderID() {
			return folder_id;
		}

		public String getFolderTitle() {
			return folder_title;
		}

		public String getFolderCount() {
			return folder_count;
		}

	}

}
