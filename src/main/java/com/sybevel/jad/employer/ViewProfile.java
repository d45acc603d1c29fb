/*
 * Builds an employer screen with two tabs: a personal tab whose rows are generated from a server
 * list, and a company tab whose fixed text fields are filled from a server object. Each fetch goes
 * through BaytServiceManager with this activity as the callback, and onRequestSuccess tells the
 * answers apart by request code: 106 for the profile, 135 for the company, 140 for the group admin
 * check. A company answer triggers the admin check, which can reveal the company edit button only
 * while the company tab is visible. Loaded values are kept in profile_data and company_data so the
 * edit buttons can hand them to EditProfile and EditCompany. onResume fetches again on every
 * resume, picking the profile or the company request by a flag in AppModel.
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.services.BaytServiceManager;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 
 * Displays the employer's personal profile and company information.
*/

public class ViewProfile extends Activity implements IHttpRequester, View.OnClickListener {
	
	ImageView reg_btnCancel;
	/**
	 * view_profile_container holds the generated profile rows and is emptied before each rebuild;
	 * view_Company_container is the part shown for the company tab.
	 */
	LinearLayout view_profile_container, view_Company_container;
	/**
	 * Profile values keyed by their 1-based row number as a string ("1", "2", ...) in the order
	 * the rows were added; the whole map is handed to EditProfile.
	 */
	HashMap<String, String> profile_data = new HashMap<String, String>();
	/**
	 * Next key for profile_data; reset to 1 at the start of every rebuild.
	 */
	int position = 1;

	Button btnSubmit;
	Button btnEditCompany;
	/**
	 * Clicking tab1 or tab2 switches containers and makes exactly one of ind1 and ind2 visible.
	 */
	RelativeLayout tab1, tab2;
	View ind1,ind2;
	
	//company view
	TextView group_name, corp_type, corp_size, group_profile, address1, address2,
	state, code, group_url, group_yt, phone_number, fax_number, country, city;
	
	/**
	 * Last company values read from the server, mirrored into company_data and into the text
	 * views.
	 */
	String group_name_str, corp_type_str, corp_size_str, group_profile_str, address1_str, address2_str,
	state_str, code_str, group_url_str, group_yt_str, phone_number_str, fax_number_str, country_str, city_str;
	
	/**
	 * Company values under the keys EditCompany receives; some keys differ from the JSON names,
	 * e.g. group_youtube is stored as group_yt and contact_phone as phone_number.
	 */
	HashMap<String, String> company_data = new HashMap<String, String>();
	
	/**
	 * Sends a screen view to Google Analytics each time the activity becomes visible, so coming
	 * back from an edit screen counts again.
	 */
	protected void onStart(){
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Employer My Profile");
   }	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Picks the English or Arabic layout; every findViewById below relies on both layouts
		// declaring the same ids.
		if (AppModel.getAppModel().isLanguageEnglish())
			setContentView(R.layout.view_profile);
		else
			setContentView(R.layout.ar_view_profile);
		
			profile_data.clear();

		view_profile_container = (LinearLayout) findViewById(R.id.view_profile_container);
		view_Company_container = (LinearLayout) findViewById(R.id.view_Company_container);
		reg_btnCancel = (ImageView) findViewById(R.id.reg_btnCancel);
		reg_btnCancel.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		btnEditCompany = (Button) findViewById(R.id.btnEditCompany);
		btnEditCompany.setOnClickListener(this);
		tab1 = (RelativeLayout) findViewById(R.id.tab1);
		tab1.setOnClickListener(this);
		tab2 = (RelativeLayout) findViewById(R.id.tab2);
		tab2.setOnClickListener(this);
		ind1 = findViewById(R.id.ind1);
		ind2 = findViewById(R.id.ind2);
		
		// setUI has to run after setContentView, since it looks the company text views up in the
		// layout chosen above.
		setUI();
		
		// Starts on the personal tab, with the company views and the company edit button hidden.
		view_Company_container.setVisibility(View.GONE);
		view_profile_container.setVisibility(View.VISIBLE);
		btnEditCompany.setVisibility(View.GONE);
		btnSubmit.setVisibility(View.VISIBLE);
		
		// onResume runs right after this and sends its own request, so a fresh start sends two:
		// this profile fetch plus either a second profile fetch or a company fetch, depending on
		// AppModel.isUpdateProfile.
		getProfileData();
	}
	
	/**
	 * Looks up the fourteen company text views once so the code 135 handler can fill them
	 * directly.
	 */
	public void setUI(){
		group_name = (TextView) findViewById(R.id.group_name);
		corp_type = (TextView) findViewById(R.id.corp_type);
		corp_size = (TextView) findViewById(R.id.corp_size);
		group_profile = (TextView) findViewById(R.id.group_profile);
		address1 = (TextView) findViewById(R.id.address1);
		address2 = (TextView) findViewById(R.id.address2);
		state = (TextView) findViewById(R.id.state);
		code = (TextView) findViewById(R.id.code);
		group_url = (TextView) findViewById(R.id.url);
		group_yt = (TextView) findViewById(R.id.yt);
		phone_number = (TextView) findViewById(R.id.phone_number);
		fax_number = (TextView) findViewById(R.id.fax_number);
		country = (TextView) findViewById(R.id.country);
		city = (TextView) findViewById(R.id.city);
	}
	
	/* 
	 * Calls the service to get employer profile
	 */
	public void getProfileData() {		
		// The answer comes back in onRequestSuccess under request code 106, where it is turned
		// into rows.
		BaytServiceManager httservice = new BaytServiceManager();
		httservice.showProgress = false;
		httservice.execute("/emp/profile/view-personal-info/", 106,
				ViewProfile.this, "POST", null);
	}
	
	/**
	 * Fetches the company profile; its answer comes back under code 135, which fills the company
	 * fields and then calls checkGroupAdmin.
	 */
	public void getCompanyData() {		
		BaytServiceManager httservice = new BaytServiceManager();
		httservice.showProgress = false;
		httservice.execute("/emp/get_company_profile/", 135,
				ViewProfile.this, "POST", null);
	}
	
	/**
	 * Asks, by GET, whether the user is a group admin; the code 140 handler reads the answer as an
	 * integer and decides whether btnEditCompany shows.
	 */
	public void checkGroupAdmin() {		
		BaytServiceManager httservice = new BaytServiceManager();
		httservice.showProgress = false;
		httservice.execute("/emp/check_group_admin/", 140,
				ViewProfile.this, "GET", null);
	}

	/*
	 * Handles the responses of the profile, company and group admin requests
	 */
	@Override
	public void onRequestSuccess(String response, int request_code) {
		// These codes must match the ones passed to execute in the three fetch methods; any other
		// code is ignored.
		switch(request_code){
		case 106:
			try {
				JSONObject jsonObject = new JSONObject(response);
				// A missing or non-array profile key throws before createListofData runs, so the
				// rows built earlier stay on screen.
				JSONArray jsonArray = jsonObject.getJSONArray("profile");
				//Create views and set data on the fields that are populated
				createListofData(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 135:
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray jsonArray = jsonObject.getJSONArray("company");
				// Only the first element of the company array is read; an empty array throws here.
				JSONObject itemObject = jsonArray.getJSONObject(0);

				// All fourteen reads happen before any map or view is updated, so one missing key
				// aborts the whole case: company_data and the fields keep their old values and the
				// admin check is never sent.
				group_name_str = itemObject.getString("group_name");
				corp_type_str = itemObject.getString("corp_type");
				corp_size_str = itemObject.getString("corp_size");
				group_profile_str = itemObject.getString("group_profile");
				address1_str = itemObject.getString("address1");
				address2_str = itemObject.getString("address2");
				state_str = itemObject.getString("state");
				code_str = itemObject.getString("code");
				country_str = itemObject.getString("country");
				city_str = itemObject.getString("city");
				group_url_str = itemObject.getString("group_url");
				group_yt_str = itemObject.getString("group_youtube");
				phone_number_str = itemObject.getString("contact_phone");
				fax_number_str = itemObject.getString("contact_fax");
				
				company_data.put("group_name", group_name_str);
				company_data.put("corp_type", corp_type_str);
				company_data.put("corp_size", corp_size_str);
				company_data.put("group_profile", group_profile_str);
				company_data.put("address1", address1_str);
				company_data.put("address2", address2_str);
				company_data.put("state", state_str);
				company_data.put("code", code_str);
				company_data.put("country", country_str);
				company_data.put("city", city_str);
				company_data.put("group_url", group_url_str);
				company_data.put("group_yt", group_yt_str);
				company_data.put("phone_number", phone_number_str);
				company_data.put("fax_number", fax_number_str);
				
				
				group_name.setText(group_name_str);
				corp_type.setText(corp_type_str);
				corp_size.setText(corp_size_str);
				group_profile.setText(group_profile_str);
				address1.setText(address1_str);
				address2.setText(address2_str);
				state.setText(state_str);
				code.setText(code_str);
				country.setText(country_str);
				city.setText(city_str);
				group_url.setText(group_url_str);
				group_yt.setText(group_yt_str);
				phone_number.setText(phone_number_str);
				fax_number.setText(fax_number_str);
				
				// Chained here so the admin check only runs once company data has loaded, and
				// btnEditCompany never shows for a company that has not loaded.
				checkGroupAdmin();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case 140:
			try {
				// Expects a bare integer body. 1 shows the edit button on the company tab and any
				// other number hides it. Non-numeric text throws and leaves the button as it was.
				int i = Integer.parseInt(response.trim());

				// The visibility test keeps the button hidden if the user went back to the
				// personal tab before this answer arrived.
				if(i == 1 && view_Company_container.getVisibility() == View.VISIBLE){
					btnEditCompany.setVisibility(View.VISIBLE);					
				} else {
					btnEditCompany.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
			}
		
	}
	
	@Override
	public void onRequestFailure(int error_code, int request_code) {
		
	}
	
	/*
	 * Create the views for the profile information
	 */
	private void createListofData(JSONArray jArr) {
		// Map, counter and rows are all reset first, so a fetch that repeats replaces the rows
		// instead of appending to them.
		profile_data.clear();
		position = 1;
		view_profile_container.removeAllViews();
		for (int i = 0; i < jArr.length(); i++) {
			try {
				JSONObject jObj1 = jArr.getJSONObject(i);
				
				// Both branches build the same row; the Arabic one only right-aligns the title and
				// value text.
				if(AppModel.getAppModel().isLanguageArabic()){
					TextView title = new TextView(ViewProfile.this);
					title.setPadding(0, 10, 0, 0);
					title.setGravity(Gravity.RIGHT);
					title.setTypeface(null, Typeface.BOLD);
					title.setTextSize(14);
					title.setTextColor(getResources().getColor(R.color.red_folder));
					// getString throws if an entry lacks displayName or value, and that happens
					// before the row is added, so a bad entry leaves no row and no key and the
					// keys that follow stay in sequence.
					title.setText(jObj1.getString("displayName"));

					TextView value = new TextView(ViewProfile.this);
					value.setTextColor(Color.BLACK);
					value.setGravity(Gravity.RIGHT);
					value.setPadding(0, 5, 0, 10);
					value.setTextColor(getResources().getColor(R.color.folder_text_gray));
					value.setText(jObj1.getString("value"));

					LinearLayout Ll = new LinearLayout(ViewProfile.this);
					Ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					Ll.setOrientation(LinearLayout.VERTICAL);
					// Striping follows the array index, not position: i = 1, 3, 5 get the gray
					// background, so if entry 1 is skipped entry 2 still stays white.
					if(!isEven(i)){
						Ll.setBackgroundColor(getResources().getColor(R.color.folder_bg_gray));
					}
					Ll.setPadding(20, 0, 20, 10);

					Ll.addView(title);
					Ll.addView(value);
					view_profile_container.addView(Ll);
					
					// Example: three valid entries give keys "1", "2", "3" holding their value
					// strings in array order.
					profile_data.put(Integer.toString(position), jObj1.getString("value"));
					position++;

				}else {
					TextView title = new TextView(ViewProfile.this);
					title.setPadding(0, 10, 0, 0);
					title.setTypeface(null, Typeface.BOLD);
					title.setTextSize(14);
					title.setTextColor(getResources()
							.getColor(R.color.red_folder));
					title.setText(jObj1.getString("displayName"));

					TextView value = new TextView(ViewProfile.this);
					value.setTextColor(Color.BLACK);
					value.setPadding(0, 5, 0, 10);
					value.setTextColor(getResources().getColor(
							R.color.folder_text_gray));
					value.setText(jObj1.getString("value"));

					LinearLayout Ll = new LinearLayout(ViewProfile.this);
					Ll.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					Ll.setOrientation(LinearLayout.VERTICAL);
					if(!isEven(i)){
						Ll.setBackgroundColor(getResources().getColor(R.color.folder_bg_gray));
					}
					Ll.setPadding(20, 0, 20, 10);

					Ll.addView(title);
					Ll.addView(value);
					view_profile_container.addView(Ll);
					profile_data.put(Integer.toString(position),
							jObj1.getString("value"));
					position++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start and on every return to this screen; with isUpdateProfile set the
		// personal rows are rebuilt, otherwise the company fields are refreshed, whichever tab is
		// showing.
		if (AppModel.getAppModel().isUpdateProfile) {
			
			getProfileData();
									
		}else{
			getCompanyData();
		}

	}
	
	/**
	 * True when n divides by two: 4 % 2 == 0 gives true, 3 % 2 == 1 gives false.
	 */
	boolean isEven(int n) {
		boolean isEven = false;
		if (n % 2 == 0)
			isEven = true;
		return isEven;
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.reg_btnCancel:
			onBackPressed();
			break;
		case R.id.btnSubmit:
			// Sends profile_data as it stands; if no profile answer has arrived yet, the map is
			// empty.
			Intent edit = new Intent(ViewProfile.this, EditProfile.class);
			edit.putExtra("profile_data", profile_data);
			startActivity(edit);
			
			EasyTracker.getTracker().trackEvent("Activity", "Profile Edit", "", 0L );
			break;
		case R.id.btnEditCompany:
			// company_data holds nothing until a code 135 answer has been parsed.
			Intent company = new Intent(ViewProfile.this, EditCompany.class);
			company.putExtra("company_data", company_data);
			startActivity(company);
			break;
		case R.id.tab1:
			ind1.setVisibility(View.VISIBLE);
			ind2.setVisibility(View.INVISIBLE);
			btnSubmit.setVisibility(View.VISIBLE);
			
			// Rows are dropped at once so the old ones do not show while getProfileData runs;
			// createListofData clears again when the answer arrives.
			view_profile_container.removeAllViews();
			view_profile_container.setVisibility(View.VISIBLE);
			view_Company_container.setVisibility(View.GONE);
			btnEditCompany.setVisibility(View.GONE);
			btnSubmit.setVisibility(View.VISIBLE);
			
			getProfileData();
			break;
		case R.id.tab2:
			ind1.setVisibility(View.INVISIBLE);
			ind2.setVisibility(View.VISIBLE);
			// btnSubmit belongs to the personal tab and is hidden here; the company edit button
			// waits for getCompanyData and then the admin check.
			btnSubmit.setVisibility(View.INVISIBLE);
			
			view_profile_container.removeAllViews();
			view_profile_container.setVisibility(View.GONE);
			view_Company_container.setVisibility(View.VISIBLE);
			// shown once the admin check answers 1
			btnEditCompany.setVisibility(View.GONE);
			btnSubmit.setVisibility(View.GONE);
			
			getCompanyData();
			break;
		default:
			break;
		}
		
	}
}
