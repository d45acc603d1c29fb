/*
 * Once READ_CONTACTS is granted, queries the contacts provider for name and email columns, copies
 * the usable rows into contacts as name/email pairs and shows them through ContactsAdapter. A tap
 * hands the tapped pair back as the activity result and closes the screen. Row positions index
 * contacts directly, so the list and its adapter must come from the same loadContacts call. If the
 * permission is refused, nothing is loaded and the empty view stays on screen.
 */
package com.sybevel.jad.screens;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.model.AppModel;

import java.util.ArrayList;

/**
 * Contact picker started for result by AskRecommendationWindow; returns extras "selectedContactName" and "selectedContactEmail".
 * It lists the phone's contacts that have an email address, one row per address, by name.
 */
public class ContactsListActivity extends CustomActivity implements AdapterView.OnItemClickListener {

	private ListView contactList;
	/** name and email of each row */
	private ArrayList<String[]> contacts = new ArrayList<String[]>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list_fragment);
		AppModel.fix_language(screen_title, getString(R.string.contacts_list_search_results_title), tf);
		contactList = (ListView) findViewById(R.id.contact_list);
		// The list_text view shows whenever the adapter has no rows: before permission is granted,
		// after a refusal, or when no contact has an email.
		contactList.setEmptyView(findViewById(R.id.list_text));
		contactList.setOnItemClickListener(this);

		if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		}
		else {
			// The request code is not checked when the result arrives, so the first grant result
			// alone decides whether loading starts.
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		}
	}

	/** Email rows of the contacts provider, sorted by name; rows without an address are skipped. */
	private void loadContacts() {
		// A fresh list, so a second load replaces the rows instead of appending duplicates to
		// them.
		contacts = new ArrayList<String[]>();
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Email.ADDRESS };
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				projection, null, null,
				ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " COLLATE NOCASE");
		if (cursor != null) {
			try {
				int nameColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
				int emailColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
				while (cursor.moveToNext()) {
					String name = cursor.getString(nameColumn);
					String email = cursor.getString(emailColumn);
					// The address is trimmed first, so an address of only spaces is skipped like
					// an empty one.
					if (email == null || email.trim().length() == 0) {
						continue;
					}
					// A contact with no display name gets "", so neither the row text nor the
					// returned name extra is null.
					contacts.add(new String[] { name == null ? "" : name, email.trim() });
				}
			} finally {
				cursor.close();
			}
		}
		contactList.setAdapter(new ContactsAdapter(this, contacts));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter holds this same list, so the tapped position is also the index into
		// contacts.
		String[] contact = contacts.get(position);
		Intent data = new Intent();
		data.putExtra("selectedContactName", contact[0]);
		data.putExtra("selectedContactEmail", contact[1]);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	class ContactsAdapter extends ArrayAdapter<String[]> {

		ContactsAdapter(Context context, ArrayList<String[]> items) {
			super(context, R.layout.contact_list_item, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = LayoutInflater.from(getContext()).inflate(R.layout.contact_list_item, parent, false);
			}
			String[] contact = getItem(position);
			// Passing tf makes both lines use the Arabic typeface when the app language is Arabic.
			AppModel.fix_language((TextView) row.findViewById(R.id.name), contact[0], tf);
			AppModel.fix_language((TextView) row.findViewById(R.id.email), contact[1], tf);
			return row;
		}
	}
}
