/*
 * Copies one CV, identified by the "cvid" extra, either into a new folder named by the user or
 * into an existing folder chosen from a spinner. A radio group picks the mode and enables only the
 * matching input; picking the existing-folder mode requests the folder list, whose reply rebuilds
 * folderdesc and a fresh spinner adapter. Spinner rows carry each folder id as a view tag, which
 * onItemSelected copies into folder_id for the Done button to send. Both copy paths post to the
 * same endpoint under request code 127, and a parsed success reply shows the server message and
 * closes the screen.
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.services.BaytServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderList extends Activity implements IHttpRequester, AdapterView.OnItemSelectedListener
{
	String cv_id;
	Spinner folders;
	Button btnDone;
	List<FolderModel> folderdesc = new ArrayList<FolderModel>();
	RadioGroup copy_type;
	EditText edtTitle;
	ImageView jobdetails_back;
	/**
	 * Set only from the selected spinner row's tag; null until a row is selected and "0" while the
	 * placeholder row is selected.
	 */
	String folder_id;
	String key = "";
	String folder_title;
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
			super.onCreate(savedInstanceState);
			
			// The launching intent must carry extras with a "cvid" string; it is sent with both
			// kinds of copy request.
			cv_id=getIntent().getExtras().getString("cvid");
			if(AppModel.getAppModel().isLanguageArabic())
			{
				setContentView(R.layout.ar_folder_list);
			}
			else
			{
				setContentView(R.layout.folder_list);
			}
			edtTitle=(EditText)findViewById(R.id.edtTitle);
			btnDone=(Button)findViewById(R.id.btnDone);
			folders=(Spinner)findViewById(R.id.folders);
			copy_type=(RadioGroup)findViewById(R.id.copy_type);
			jobdetails_back=(ImageView)findViewById(R.id.jobdetails_back);
			
			jobdetails_back.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
					onBackPressed();
				}
			});
			// Neither input is usable until a copy mode is checked in the radio group.
			edtTitle.setEnabled(false);
			folders.setEnabled(false);
			
			copy_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
			{
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) 
				{
					// An id matching neither button leaves str empty, so neither branch below
					// runs.
					int checkedRadioButton = copy_type.getCheckedRadioButtonId();
				       String str="";
				       switch (checkedRadioButton)
				       {
				         case R.id.existing_folder:
				             str="existing_folder";
				             break;
				           
				         case R.id.newfolder:
				             str="newfolder";
				             break;		             		             
				       }
				   if(str.equals("newfolder"))
				   {
					   edtTitle.setEnabled(true);
					   folders.setEnabled(false);
				   }
				   if(str.equals("existing_folder"))
				   {
					   folders.setEnabled(true);
					   edtTitle.setEnabled(false);
					   // Requests the list again on every switch to this mode; each reply replaces
					   // the spinner contents.
					   FolderListFunc();
				   }
				}
			});
			
			btnDone.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
					// If no mode is checked, str stays empty and the tap does nothing.
					int checkedRadioButton = copy_type.getCheckedRadioButtonId();
			         String str="";
			         switch (checkedRadioButton)
			         {
			           case R.id.existing_folder:
			               str="existing_folder";
			               break;
			             
			           case R.id.newfolder:
			               str="newfolder";
			               break;		             		             
			         }
			      if(str.equals("newfolder")) //createfolder_copycv
			      {
			    	  // Trimmed so a title of only spaces counts as empty and shows the error
			    	  // instead of posting.
			    	  folder_title=edtTitle.getText().toString().trim();
			    		if (folder_title.length() == 0)
			    		{
			    			edtTitle.setError("Required");
			    		}
			    		else
			    		{
			    			// The new-folder copy differs from the existing-folder copy only by
			    			// sending folder_title instead of folder_id.
			    			Map<String, String> postValues = new HashMap<String, String>();
			    			postValues.put("cvid", cv_id);
			    			postValues.put("folder_title", folder_title);
			    			BaytServiceManager task = new BaytServiceManager();
			 				task.progressMsg = "CV Coping...";
			 				// Request code 127 routes the reply to the copy branches of
			 				// onRequestSuccess and onRequestFailure.
			 				task.execute("/emp/cv/copy/", 127, FolderList.this, "POST",postValues);
			    		}
			      }
			      if(str.equals("existing_folder")) //copyCvIntoFolder
			      {
			    	  // no folder chosen yet, or the list has not loaded
			    	  if(folder_id == null || folder_id.equals("0"))
			    	  {
			    		  Toast.makeText(getApplicationContext(), "Please Select Folder", Toast.LENGTH_SHORT).show();
			    	  }
			    	  else
			    	  {
			    		  Map<String, String> postValues = new HashMap<String, String>();
			    		  postValues.put("cvid", cv_id);
			    		  postValues.put("folder_id", folder_id);
			    		  BaytServiceManager task = new BaytServiceManager();
			    		  task.progressMsg = "CV Coping...";
			    		  task.execute("/emp/cv/copy/", 127, FolderList.this, "POST",postValues);
			    	  }
			      }		           
				}
			});
		
	}//end OnCreate

	/**
	 * Reads folderdesc directly, so the list must be filled before the adapter is handed to the
	 * spinner, as the 126 reply handler does.
	 */
	private class FolderAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return folderdesc.size();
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
		public View getDropDownView(int pos, View convertView, ViewGroup parent) 
		{
			if(convertView==null)
			{
				LayoutInflater layout=getLayoutInflater();
				convertView=layout.inflate(android.R.layout.simple_spinner_dropdown_item, null);
			}
			TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
			text1.setText(folderdesc.get(pos).getFolderTitle());

		
			// Dropdown rows carry the same folder id tag as the closed view built in getView.
			text1.setTag(folderdesc.get(pos).getFolderID());
			return convertView;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			if(convertView==null)
			{
				LayoutInflater layout=getLayoutInflater();
				convertView=layout.inflate(android.R.layout.simple_spinner_item, null);
				
								
			}
			TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
			text1.setText(folderdesc.get(pos).getFolderTitle());
			// The spinner passes the view built here to onItemSelected, which reads this tag as
			// the chosen folder id.
			text1.setTag(folderdesc.get(pos).getFolderID());
			return convertView;
		}
		
	}
	
	public class FolderModel
	{
		/**
		 * header holds the group label, "Default", "Custom" or "Shared", set by the 126 reply
		 * parser.
		 */
		private String header,folder_id,folder_title,folder_count;

		public FolderModel(String header,String folder_id,String folder_title,String folder_count)
		{	
			this.header=header;
			this.folder_id=folder_id;
			this.folder_title=folder_title;
			this.folder_count=folder_count;
		}
		
		public String getFolderHeader()
		{
			return header;
		}
		public String getFolderID()
		{
			return folder_id;
		}		
		public String getFolderTitle()
		{
			return folder_title;
		}
		public String getFolderCount()
		{
			return folder_count;
		}
		
	}
	
	@Override
	public void onRequestFailure(int error_code, int request_code) 
	{
		// Failures are only logged; the screen stays open and the inputs keep their state.
		switch (request_code)
		{
		case 127:
			Log.d("key: ", "COPY CV FAIL ");
			break;
		case 126:
			Log.d("key: ", "Get Folder List Error ");
			break;

		default:
			break;
		}		
	}

	@Override
	public void onRequestSuccess(String json, int request_code)
	{
		
		String selectFolder=getResources().getString(R.string.select_folder);
		switch (request_code)
		{
		case 127:
			Log.d("key: ", "Copy cv Successfully "+json);
			try 
			{
				// Expects a share_cv array whose first object has a message; Html.fromHtml strips
				// any markup before the toast. On a parse error the screen stays open.
				JSONObject obj = new JSONObject(json);
	        	JSONArray json_arr = obj.getJSONArray("share_cv");
	        	JSONObject obj_new = json_arr.getJSONObject(0);
	        	String message =obj_new.getString("message");
	        	Toast.makeText(getApplicationContext(), Html.fromHtml(message).toString(), Toast.LENGTH_LONG).show();
	        	
	        	finish();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			break;
		case 126:
			
			Log.d("key: ", "Get Folder List Successfully "+json);
			// Clearing first keeps repeated list requests from stacking rows; the placeholder at
			// index 0 has id "0", which the Done handler rejects.
			folderdesc.clear();
			folderdesc.add(new FolderModel("Shared","0",selectFolder,String.valueOf(0)));
			try
			{
				// Expected shape: a folders array whose first element is itself an array whose
				// first object holds default, custom and shared arrays, each entry having
				// folder_id, title and count.
				JSONObject obj_main = new JSONObject(json);
		    	JSONArray json_arr_folder = obj_main.getJSONArray("folders");	    	
		    	JSONArray json_arr_0= json_arr_folder.getJSONArray(0);
		    	JSONObject obj1=json_arr_0.getJSONObject(0);
		    	
		    	//Default
		    	JSONArray json_arr_default = obj1.getJSONArray("default");
		    	for(int i=0;i<json_arr_default.length();i++)
		    	{
		    		JSONObject folderobj = json_arr_default.getJSONObject(i);
		    		 String folder_id =folderobj.getString("folder_id");
		    		 // The suffix marks the group in the label; for example a default folder
		    		 // titled Inbox with id 12 appears as "Inbox (default)" and sends 12.
		    		 String title =folderobj.getString("title")+" (default)";
		    		 String count =folderobj.getString("count");
		    		 folderdesc.add(new FolderModel("Default",folder_id,title,count));
		    	}
		    	
		    	//Custom
		    	JSONArray json_arr_custom = obj1.getJSONArray("custom");
		    	for(int i=0;i<json_arr_custom.length();i++)
		    	{
		    		JSONObject folderobj = json_arr_custom.getJSONObject(i);
		    		 String folder_id =folderobj.getString("folder_id");
		    		 String title =folderobj.getString("title")+" (custome)";
		    		 String count =folderobj.getString("count");
		    		 folderdesc.add(new FolderModel("Custom",folder_id,title,count));
		    	}		    	
		    	//Shared
		    	JSONArray json_arr_shared = obj1.getJSONArray("shared");
		    	for(int i=0;i<json_arr_shared.length();i++)
		    	{
		    		JSONObject folderobj = json_arr_shared.getJSONObject(i);
		    		 String folder_id =folderobj.getString("folder_id");
		    		 String title =folderobj.getString("title")+" (shared)";
		    		 String count =folderobj.getString("count");
		    		 folderdesc.add(new FolderModel("Shared",folder_id,title,count));
		    	}
			}catch (JSONException e)
			{
				e.printStackTrace();
			}
			// A new adapter is set on every reply, so the spinner shows the rebuilt list; the
			// listener is attached here, after the rows exist.
			FolderAdapter adapter = new FolderAdapter();
			folders.setAdapter(adapter);
			folders.setOnItemSelectedListener(this);
			break;

		default:
			break;
		}		
	}
	
	private void FolderListFunc() 
	{
		BaytServiceManager task = new BaytServiceManager();
		task.progressMsg = "Folder List...";
		// Posts with no values; the reply arrives under request code 126.
		task.execute("/emp/folders/list/", 126, this, "POST",null);	
	}
	
	@Override
	public void onItemSelected(AdapterView<?> spinner, View element, int position, long id)
	{
		Log.d("mydebug", "Spinner Value is: " + element.getTag());
		switch (spinner.getId())
		{		
			case R.id.folders:
				// The tag is the folder id set in FolderAdapter.getView; selecting the placeholder
				// sets "0".
				folder_id=(String)element.getTag();
				break;

		}
		
	}

	/**
	 * folder_id is left as it was, so the last selection is still the one sent.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		
	}			 
	
}// end class
