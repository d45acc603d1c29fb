/*
 * Runs a dialog-style screen where the user asks someone for a recommendation by entering a name,
 * an email address and a message. The language preference is applied to the locale before the
 * layout is chosen and again on each resume. The recipient can be typed in or picked through
 * ContactsListActivity, whose result fills the name and email fields. Sending posts the three
 * values with request code 23. The callbacks show a toast and, on success, go to MyRecommendation.
 */
package com.sybevel.jad.screens;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.services.BaytServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AskRecommendationWindow extends Activity implements View.OnClickListener, IHttpRequester {

	/**
	 * Parallel lists indexed by spinner position; each begins with an empty entry that lines up
	 * with the prompt row.
	 */
	private ArrayList<String> contactEmails, contactNames;
	
	@Override
	protected void onResume() {
		super.onResume();
		this.updateLangLocale();
	}
	
	/**
	 * Reads preferredLanguage, defaulting to "en", into the shared AppModel and applies it as the
	 * default locale and resource configuration, so later string and layout lookups use that
	 * language.
	 */
	private void updateLangLocale(){

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		AppModel.getAppModel().preferredLanguage =  prefs.getString("preferredLanguage", "en");

		Locale myLocale = new Locale(AppModel.getAppModel().preferredLanguage );
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());	
	}
	
		
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must run before setContentView because the layout choice depends on the language it
		// loads.
		updateLangLocale();
		if(AppModel.getAppModel().isLanguageEnglish())
			setContentView(R.layout.custom_message_dialog);
		else
			setContentView(R.layout.ar_custom_message_dialog);
		findViewById(R.id.friend_send_msg).setOnClickListener(this);
		findViewById(R.id.friend_msg_close).setOnClickListener(this);
		findViewById(R.id.pick_contact).setOnClickListener(this);
		TextView friend_msg_message = (TextView)findViewById(R.id.friend_msg_message);
		friend_msg_message.setText(R.string.myrec_default_recommendation_text);
	}
	
	private void LoadAddressBookSpinner() {
		ArrayList<String> contacts = GetContacts();
		// The prompt goes in at index 0, matching the empty first entries in contactNames and
		// contactEmails.
		contacts.add(0, "Select from address book");
		
		Spinner addressBookSpinner = (Spinner) findViewById(R.id.address_book_contacts);
		ArrayAdapter<String> addressBookAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, contacts);
		addressBookAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		addressBookSpinner.setAdapter(addressBookAdapter);
		addressBookSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Uses the selected position as an index into both parallel lists, so choosing the
			// prompt row clears the name and email fields.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				EditText friend_name = (EditText) findViewById(R.id.friend_msg_name);
				friend_name.setText(contactNames.get(pos));
				EditText rec_to = (EditText) findViewById(R.id.rec_msg_to);
				rec_to.setText(contactEmails.get(pos));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	/**
	 * Resets both parallel lists with a leading empty entry before querying the contacts
	 * provider's email rows.
	 */
	private ArrayList<String> GetContacts() {
		contactNames = new ArrayList<String>();
		contactEmails = new ArrayList<String>();
		contactNames.add("");
		contactEmails.add("");
		
		ArrayList<String> contacts = new ArrayList<String>();
		ContentResolver mContent = getContentResolver();
		String[] PROJECTION = new String[] { 
				ContactsContract.CommonDataKinds.Email._ID, 
				ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, 
				ContactsContract.CommonDataKinds.Email.PHOTO_ID, 
				ContactsContract.CommonDataKinds.Email.DATA, 
				ContactsContract.CommonDataKinds.Email.CONTACT_ID, 
				};

		// Sorts display names that contain no '@' first (rank 1) and names that look like email
		// addresses second (rank 2), each group case-insensitively by name.
		String order = " CASE"
			    + " WHEN " + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME
			    + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
			    + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME
			    + " COLLATE NOCASE";
		
		Cursor cursor = mContent.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				PROJECTION, // Which columns to return.
				null, // Which rows to return (all rows).
				null, // Selection arguments (none).
				order); // Ordering.
		
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
				String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				// Rows with a null or empty email address are skipped.
				if (email == null || email.equals(""))
					continue;
			}
		}
		
		return contacts;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.friend_msg_close:
			finish();
			break;
		// The fields are sent exactly as typed; no check is made for empty values here.
		case R.id.friend_send_msg:
			String fullname = ((EditText) findViewById(R.id.friend_msg_name)).getText().toString();
			String email = ((EditText) findViewById(R.id.rec_msg_to)).getText().toString();
			String message = ((EditText) findViewById(R.id.friend_msg_message)).getText().toString();
			SendMessage(fullname, email, message);
			break;			
		case R.id.pick_contact:
			Intent i = new Intent(this, ContactsListActivity.class);
			// The result comes back in onActivityResult, which does not check this request code.
			startActivityForResult(i, 1);
			break;
		default:
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
        // Only RESULT_OK is handled, so cancelling the picker leaves the fields unchanged.
        if (resultCode == Activity.RESULT_OK) {
            String name = (String)data.getExtras().get("selectedContactName");
            String email = (String)data.getExtras().get("selectedContactEmail");
            
    		// A pick without an email changes nothing. A missing name leaves the current name as
    		// it is, while the email is always replaced.
    		if (email == null || email.equals(""))
    			return;
    		if (name != null)
    			((EditText) findViewById(R.id.friend_msg_name)).setText(name);
    		((EditText) findViewById(R.id.rec_msg_to)).setText(email);
        }
	}
	
	/**
	 * Posts fullname, email and message to the ask-for-recommendations endpoint with a progress
	 * message showing, and tags the call with request code 23 so the callbacks can recognise it.
	 */
	private void SendMessage(String name, String email, String message) {
		HashMap<String, String> post = new HashMap<String, String>();
		post.put("fullname", name);
		post.put("email", email);
		post.put("message", message);
		
		BaytServiceManager task = new BaytServiceManager();
		task.showProgress = true;
		task.progressMsg = "Sending Invitation...";
		task.execute("/social/recommendations/ask_for_recommendations/", 23, this, "POST", post);
	}
	
	public void onRequestSuccess(String json, int request_code) {

		switch(request_code){
		case 23: {			
			Toast.makeText(this.getBaseContext(), "Your invitation has been sent.", Toast.LENGTH_LONG).show();			
			Intent i = new Intent(this, MyRecommendation.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MyRecommendation
			// instance in the task, so the user returns there and does not land back on this
			// dialog.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * On failure the dialog stays open with its input intact, so the user can retry. The toast
	 * shows the error code the service manager passed in.
	 */
	@Override
	public void onRequestFailure(int error_code, int request_code) {
		
		switch(request_code){
			case 23: {
				Toast.makeText(this.getBaseContext(), "Couldn't send the invitation. Error code: " + 
							Integer.toString(error_code), Toast.LENGTH_LONG).show();
				break;
			}
			default:
				break;
			}		
	}

}
