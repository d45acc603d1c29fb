/*
 * Fetches the employer's CV folders from the server when the screen opens and shows them as one
 * flat, sectioned list. onCreate sends a POST with request code 126. The reply reaches
 * onRequestSuccess, which turns the default, custom and shared arrays into FolderModel rows and
 * puts a header row with id "-1" before each group. The rows are then sorted by group and bound to
 * FolderAdapter. The folderdesc list is read by the parser, the adapter and the click handler
 * alike.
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
import com.sybevel.jad.services.BaytServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderListView extends Activity implements IHttpRequester {

	ListView Folderlistview;
	ImageView jobdetails_back;
	String folder_id;
	/**
	 * ListView positions index straight into this list, so its order at bind time is the order
	 * shown and clicked.
	 */
	List<FolderModel> folderdesc = new ArrayList<FolderModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_list_view);
		Folderlistview = (ListView) findViewById(R.id.Folderlistview);
		jobdetails_back = (ImageView) findViewById(R.id.jobdetails_back);
		jobdetails_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});
		FolderListFunc();
	}

	public void onRequestSuccess(String json, int request_code) {
		switch (request_code) {
		case 126:
			try {
				// Expects {"folders":[[{"default":[...],"custom":[...],"shared":[...]}]]}, with
				// folder_id, title and count in each folder object; only the first element of the
				// first inner array is read.
				JSONObject obj_main = new JSONObject(json);
				JSONArray json_arr_folder = obj_main.getJSONArray("folders");
				JSONArray json_arr_0 = json_arr_folder.getJSONArray(0);
				JSONObject obj1 = json_arr_0.getJSONObject(0);
				JSONArray json_arr_default = obj1.getJSONArray("default");
				// The id "-1" marks a header row: the adapter gives it view type 0 and the click
				// handler opens nothing for it.
				folderdesc.add(new FolderModel("Default", "-1", "Default CV Folders", "0"));
				for (int i = 0; i < json_arr_default.length(); i++) {
					JSONObject folderobj = json_arr_default.getJSONObject(i);
					String folder_id = folderobj.getString("folder_id");
					String title = folderobj.getString("title");
					String count = folderobj.getString("count");
					folderdesc.add(new FolderModel("Default", folder_id, title, count));
				}
				folderdesc.add(new FolderModel("Custom", "-1", "Custom CV Folders", "0"));
				JSONArray json_arr_custom = obj1.getJSONArray("custom");
				for (int i = 0; i < json_arr_custom.length(); i++) {
					JSONObject folderobj = json_arr_custom.getJSONObject(i);
					String folder_id = folderobj.getString("folder_id");
					String title = folderobj.getString("title");
					String count = folderobj.getString("count");
					folderdesc.add(new FolderModel("Custom", folder_id, title, count));
				}
				folderdesc.add(new FolderModel("Shared", "-1", "Shared CV Folders", "0"));
				JSONArray json_arr_shared = obj1.getJSONArray("shared");
				for (int i = 0; i < json_arr_shared.length(); i++) {
					JSONObject folderobj = json_arr_shared.getJSONObject(i);
					String folder_id = folderobj.getString("folder_id");
					String title = folderobj.getString("title");
					String count = folderobj.getString("count");
					folderdesc.add(new FolderModel("Shared", folder_id, title, count));
				}
			} catch (JSONException e) {
				// A missing key stops parsing here, but the rows added so far are kept and still
				// sorted and shown.
				e.printStackTrace();
			}
			// Sorts group names in descending order: Shared, then Default, then Custom. The sort
			// is stable, so each header stays ahead of its folders. For example, [Default hdr, D1,
			// Custom hdr, C1, Shared hdr, S1] becomes [Shared hdr, S1, Default hdr, D1, Custom
			// hdr, C1].
			Collections.sort(folderdesc, new FolderModelComparator());
			FolderAdapter adapter = new FolderAdapter();
			Folderlistview.setAdapter(adapter);
			Folderlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					folder_id = folderdesc.get(pos).getFolderID();
					if (!(folder_id.equals("-1"))) {
						Intent in = new Intent(getApplicationContext(), CvsListNew.class);
						in.putExtra("folder_id", folder_id);
						in.putExtra("tag", "folder_list_view");
						startActivity(in);
					}
				}
			});
			break;
		case 133:
			Intent in = new Intent(getApplicationContext(), CVList.class);
			in.putExtra("json", json);
			in.putExtra("tag", "folder_list_view");
			startActivity(in);
			break;
		default:
			break;
		}
	}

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

	/**
	 * Compares rhs to lhs, so larger header strings come first; rows with equal headers compare as
	 * 0 and keep their order.
	 */
	public class FolderModelComparator implements Comparator<FolderModel> {

		public int compare(FolderModel lhs, FolderModel rhs) {
			return rhs.getFolderHeader().compareTo(lhs.getFolderHeader());
		}

	}

	public void onRequestFailure(int error_code, int request_code) {
		switch (request_code) {
		default:
			break;
		}
	}

	/**
	 * Request code 126 routes the reply into the folder branch of onRequestSuccess; no value map
	 * is sent with the POST.
	 */
	private void FolderListFunc() {
		final BaytServiceManager task = new BaytServiceManager();
		task.progressMsg = "Folder List...";
		task.execute("/emp/folders/list/", 126, this, "POST", null);
	}

	/**
	 * Reads folderdesc directly; getItem and getItemId return placeholders because the click
	 * handler looks rows up by position.
	 */
	private class FolderAdapter extends BaseAdapter {

		public int getCount() {
			return folderdesc.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			if (getItemViewType(pos) == 0) {
				View row = getLayoutInflater().inflate(R.layout.folder_view_header, null);
				TextView textView1 = (TextView) row.findViewById(R.id.textView1);
				textView1.setText(folderdesc.get(pos).getFolderTitle().toString());
				return row;
			} else {
				View row = getLayoutInflater().inflate(R.layout.folder_list_view_item, null);
				TextView folder_title = (TextView) row.findViewById(R.id.folder_title);
				folder_title.setText(folderdesc.get(pos).getFolderTitle().toString());
				TextView folder_type = (TextView) row.findViewById(R.id.folder_type);
				// For example, title "Interns", header "Custom" and count "3" show as "Interns", "
				// (Custom)" and "3 Cvs".
				folder_type.setText(" (" + folderdesc.get(pos).getFolderHeader().toString() + ")");
				TextView folder_count = (TextView) row.findViewById(R.id.folder_count);
				folder_count.setText(folderdesc.get(pos).getFolderCount().toString() + " Cvs");
				return row;
			}
		}

		public int getItemViewType(int position) {
			// Must stay within the 2 types reported by getViewTypeCount.
			return (folderdesc.get(position).folder_id.equals("-1")) ? 0 : 1;
		}

		public int getViewTypeCount() {
			return 2;
		}

	}

}
