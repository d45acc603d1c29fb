/*
 * Runs the employer sign-up screen: it builds the form from a layout chosen by app language, asks
 * the server for countries and for the dynamic dropdown lists, and reloads the matching city list
 * whenever a country is picked. Server replies all arrive in onRequestSuccess and are told apart
 * by request code: 27 fills both country spinners, 28 fills a city spinner, 111 fills the five
 * option spinners, and 100 is the registration result. Spinner picks are kept in the val_* ids,
 * the selected country and city names and the selection counters. On submit these values and the
 * text fields are gathered into one POST map, checked by validate, and sent only if every check
 * passes.
 */
package com.sybevel.jad.employer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.jad.R;
import com.sybevel.jad.common.BaytConstants;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.common.ObscuredSharedPreferences;
import com.sybevel.jad.employer.model.CompanySize;
import com.sybevel.jad.employer.model.CompanyType;
import com.sybevel.jad.employer.model.HiringAt;
import com.sybevel.jad.employer.model.Industry;
import com.sybevel.jad.employer.model.PlantoHire;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.Cities;
import com.sybevel.jad.screens.Home;
import com.sybevel.jad.services.BaytRequestManager;
import com.sybevel.jad.services.BaytServiceManager;
import com.sybevel.jad.util.Farsi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own server callback, as the submit button's click listener and as the item listener
 * shared by the option and city spinners; the country spinners get their own anonymous listeners.
 */
public class Registration extends Activity implements IHttpRequester, OnClickListener, OnItemSelectedListener {
	EditText username, password, confirm_password;
	EditText group_name, fax_number, admin_email, admin_email_confirm;
	EditText phone_number, first_name;
	EditText last_name, contact_title, phone_number_area_code,
			 phone_number_extension;
	EditText fax_number_area_code, fax_number_extension;
	EditText ha_city_other, wa_city_other;
	Spinner company_type, corp_type, corp_size, wa_city,wa_country, ha_country, ha_city, ci_interest, init_purchase_date_range;
	// wa is for WHERE ARE YOU LOCATED
	// ha is for WHERE WILL YOU BE HIRING
	Button btnSubmit;
	ImageView reg_btnCancel;
	/**
	 * cities holds whatever city list was parsed last; wa_cities and ha_cities keep the list that
	 * was shown on each side, so getISO can look up a city in its own country's list.
	 */
	private Cities cities, wa_cities, ha_cities;
	private CompanyType cType;
	private CompanySize cSize;
	private HiringAt cHA;
	private Industry cIndustry;
	private PlantoHire cPH;
	/**
	 * Holds the view id of the country spinner picked most recently. A city reply has no other way
	 * to know which city spinner it is for.
	 */
	private int called_from = 0;
	TextView wa_country_hint, corp_type_hint, corp_size_hint, init_purchase_date_range_hint, ci_interest_hint, ha_country_hint, company_type_hint;
	
	/**
	 * Ids parsed from the tags of the selected rows. Zero is the starting value, and validate
	 * reads zero as "nothing chosen" for each of these ids.
	 */
	private int val_ci_interest, val_company_type, val_corp_type, val_corp_size, val_init_purchase_date_range;
	/**
	 * Display names of the picked countries and cities. They stay empty until the user picks
	 * something, and getISO turns an empty name into an empty code.
	 */
	protected String wa_selected_country = "", wa_selected_city = "", ha_selected_country = "", ha_selected_city = "";
	
	int req_corp_type_hint = 0, req_corp_size_hint = 0,	req_init_purchase_date_range_hint = 0,req_ci_interest_hint;
	/**
	 * Count how many times a real country row (not the prompt) was picked; validate treats a count
	 * below 1 as no country chosen.
	 */
	int req_wa_country_hint = 0, req_ha_country_hint = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every view must be found before any request goes out, because the reply handlers set
		// adapters and listeners on these spinners.
		super.onCreate(savedInstanceState);
		if(AppModel.getAppModel().isLanguageEnglish()) {
			setContentView(R.layout.employer_registration);
		}
		else{
		setContentView(R.layout.ar_employer_registration);
	}
		// fetching views
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		group_name = (EditText) findViewById(R.id.group_name);
		first_name = (EditText) findViewById(R.id.first_name);
		last_name = (EditText) findViewById(R.id.last_name);
		contact_title = (EditText) findViewById(R.id.contact_title);
		ha_city_other = (EditText) findViewById(R.id.ha_city_other);
		wa_city_other = (EditText) findViewById(R.id.wa_city_other);
		phone_number_area_code = (EditText) findViewById(R.id.phone_number_area_code);
		phone_number = (EditText) findViewById(R.id.phone_number);
		phone_number_extension = (EditText) findViewById(R.id.phone_number_extension);
		fax_number_area_code = (EditText) findViewById(R.id.fax_number_area_code);
		fax_number = (EditText) findViewById(R.id.fax_number);
		fax_number_extension = (EditText) findViewById(R.id.fax_number_extension);
		admin_email = (EditText) findViewById(R.id.admin_email);
		admin_email_confirm = (EditText) findViewById(R.id.admin_email_confirm);
		company_type = (Spinner) findViewById(R.id.company_type);
		corp_type = (Spinner) findViewById(R.id.corp_type);
		corp_size = (Spinner) findViewById(R.id.corp_size);
		wa_country = (Spinner) findViewById(R.id.wa_country);
		wa_city = (Spinner) findViewById(R.id.wa_city);
		ha_country = (Spinner) findViewById(R.id.ha_country);
		ha_city = (Spinner) findViewById(R.id.ha_city);
		ci_interest = (Spinner) findViewById(R.id.ci_interest);
		init_purchase_date_range = (Spinner) findViewById(R.id.init_purchase_date_range);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		wa_country_hint = (TextView) findViewById(R.id.wa_country_hint);
		corp_type_hint = (TextView) findViewById(R.id.corp_type_hint);
		corp_size_hint = (TextView) findViewById(R.id.corp_size_hint);
		init_purchase_date_range_hint = (TextView) findViewById(R.id.init_purchase_date_range_hint);
		ci_interest_hint = (TextView) findViewById(R.id.ci_interest_hint);
		ha_country_hint = (TextView) findViewById(R.id.ha_country_hint);
		company_type_hint = (TextView) findViewById(R.id.company_type_hint);
		
		if(AppModel.getAppModel().isLanguageArabic()){
		}
		// The cancel image acts like the back key, so the screen closes without sending anything.
		reg_btnCancel = (ImageView) findViewById(R.id.reg_btnCancel);
		
		reg_btnCancel.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
			
		// load countries
		get_wa_country_city();
		// The hiring-country spinner is filled at once when countries are already cached;
		// otherwise a second country load is sent and its reply fills both spinners.
		get_ha_country_city();
		// fill dropdowns
		fill_all_dropdowns();
	}

	/**
	 * Sends each server reply to its handler by request code. Codes not listed in the switch are
	 * ignored.
	 */
	public void onRequestSuccess(String jsonRep, int request_code) {
		ArrayAdapter<String> dataAdapter;
		JSONObject jsonObj;
		switch (request_code) {
		case 100:
			Log.d("key: ", "REG NEW EMPLOYER Successfully " + jsonRep);
			// Reads approvalStatus from the shared user identity, not from jsonRep. Only
			// "approved" logs in, saves the credentials for the next start and opens EmpHome; any
			// other value shows a dialog and closes the screen once OK is tapped.
			if(AppModel.getAppModel().userIdentity.get("approvalStatus").toString().equals("approved")){
				// The credentials go into the obscured SESSION_STATE preferences. commit() writes
				// them at once, before EmpHome starts.
				new ObscuredSharedPreferences(this, getSharedPreferences("SESSION_STATE", MODE_PRIVATE)).edit()
						.putString("username", getText(username))
						.putString("password", getText(password)).commit();
				// The static login flags on Home are set before the next screen opens, so that
				// screen starts as a logged-in employer.
				Home.setEmployeeType(true);
				Home.setUserLoggedIn(true);
				Intent EmpHome = new Intent(Registration.this, EmpHome.class);
				startActivity(EmpHome);
				Registration.this.finish();	
			}else{
				AlertDialog.Builder builder1 = new AlertDialog.Builder(Registration.this);
			    builder1.setMessage(R.string.login_error_msg);
			    builder1.setCancelable(true);
			    builder1.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			                Registration.this.finish();
			           }
			    });
			    AlertDialog alert11 = builder1.create();
			    alert11.show();
			}
			break;
		// Fills both country spinners from the country list already held by the shared model.
		case 27:
			ArrayList<String> country = AppModel.getAppModel().countries
					.GetCountryList();
			// A prompt row is inserted at index 0, so each country listener skips position 0 and a
			// real country starts at position 1.
			country.add(0, Farsi.Convert(getString(R.string.select_country)));
			
			wa_country.setAdapter(new countryAdapter(Registration.this, country));
			wa_country.setOnItemSelectedListener(new OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					// called_from must be set before the city request goes out, because the code
					// 28 reply uses it to choose the target spinner.
					called_from = (wa_country).getId();
					if (pos != 0) {
						String temp = parent.getItemAtPosition(pos).toString();
						wa_selected_country = temp;
						// Each real pick raises the counter that validate checks, and it also
						// starts a fresh city request for that country.
						req_wa_country_hint += 1;
						BaytRequestManager.getCityForCountry(
								Registration.this, temp, true);
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// The hiring-country spinner gets its own list fetch and its own prompt row.
			ArrayList<String> country2 = AppModel.getAppModel().countries
					.GetCountryList();
			country2.add(0, Farsi.Convert(getString(R.string.select_country)));
			dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, country);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			ha_country.setAdapter(new countryAdapter(Registration.this, country2));
		
			ha_country.setOnItemSelectedListener(new OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					called_from = (ha_country).getId();
					if (pos != 0) {
						String temp = parent.getItemAtPosition(pos).toString();
						ha_selected_country = temp;
						req_ha_country_hint += 1;
						BaytRequestManager.getCityForCountry(
								Registration.this, temp, true);
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			break;
		// Parses the city reply. If the reply is null or its JSON does not parse, cities keeps the
		// list it had before.
		case 28:
			try {
				if (jsonRep != null && jsonRep != "") {
					jsonObj = new JSONObject(jsonRep);
					cities = new Cities(jsonObj);
				}
			} catch (JSONException e) {
			}
			

			ArrayList<String> city = cities.GetCityList();
			// The city list starts with a "select city" prompt and ends with an "other" row;
			// picking that last row reveals the free-text city field.
			city.add(0, Farsi.Convert(getString(R.string.select_city)));
			city.add(Farsi.Convert(getString(R.string.other_city_hint)));

			dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, city);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dataAdapter.notifyDataSetChanged();
			
			// Only the spinner whose country was picked last gets the new list. That side's list
			// is also kept, so it can be used for the ISO lookup on submit.
			if (called_from == R.id.ha_country) {
				ha_cities = cities;
				ha_city.setAdapter(dataAdapter);
				ha_city.setOnItemSelectedListener(this);
			}
			if (called_from == R.id.wa_country) {
				wa_cities = cities;
				wa_city.setAdapter(dataAdapter);
				wa_city.setOnItemSelectedListener(this);
			}
			break;
		// A parse failure here is printed and leaves the option spinners unfilled.
		case 111:
			try {
				if (jsonRep != null && jsonRep != "") {
					fill_dropdowns(jsonRep);
				}
			} catch (JSONException e) {
				System.out.print(e.getMessage());
			}
			break;

		}
	}

	/**
	 * Reads five arrays from the "dynamicList" object, in this order: company_type, company_size,
	 * company_industry, plan_to_hire and start_hiring_at. org.json's getJSONObject and
	 * getJSONArray throw if a key is missing, and that stops every later spinner from being
	 * filled. An empty array leaves its spinner without a new adapter, but the listener is still
	 * attached.
	 */
	private void fill_dropdowns(String jsonRep) throws JSONException {

		JSONObject jsonObj = new JSONObject(jsonRep);
		// for company type

		JSONArray json_company_type = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("company_type");
		if (json_company_type.length() > 0) {
			List<CompanyType> data = cType.getCompanyType(json_company_type);
			// The adapters are inner classes of the model objects, so cType and the other models
			// must be created before this reply arrives; fill_all_dropdowns does that.
			company_type.setAdapter(cType.new CompanyTypeAdapter(data,
					Registration.this));
		}
		company_type.setOnItemSelectedListener(this);

		// for company size
		JSONArray json_company_size = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("company_size");
		if (json_company_size.length() > 0) {
			List<CompanySize> data = cSize.getCompanySizes(json_company_size);
			corp_size.setAdapter(cSize.new CompanySizeAdapter(data,
					Registration.this));
		}
		corp_size.setOnItemSelectedListener(this);

		// for company industry
		JSONArray json_company_industry = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("company_industry");
		if (json_company_industry.length() > 0) {
			List<Industry> data = cIndustry
					.getCompanyIndustry(json_company_industry);
			// The corp_type spinner shows the industry list, so the value posted as corp_type is
			// an industry id.
			corp_type.setAdapter(cIndustry.new CompanyIndustryAdapter(data,
					Registration.this));
		}
		corp_type.setOnItemSelectedListener(this);

		JSONArray json_plan_to_hire = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("plan_to_hire");
		if (json_plan_to_hire.length() > 0) {
			List<PlantoHire> ctypeList = cPH.getPlanToHire(json_plan_to_hire);
			ci_interest.setAdapter(cPH.new PlanToHireAdapter(ctypeList,
					Registration.this));
		}
		ci_interest.setOnItemSelectedListener(this);

		JSONArray json_start_hiring_at = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("start_hiring_at");
		if (json_start_hiring_at.length() > 0) {
			List<HiringAt> ctypeList = cHA.getHiringAt(json_start_hiring_at);
			init_purchase_date_range.setAdapter(cHA.new HiringAtAdapter(
					ctypeList, Registration.this));
		}
		init_purchase_date_range.setOnItemSelectedListener(this);
	}

	public void onRequestFailure(int error_code, int request_code) {

	}

	/**
	 * Only the submit button is routed here, since the cancel image has its own listener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			this.submitEmployerRegistrationForm();
			break;
		}
	}

	/**
	 * Builds the whole POST map first, logs it, and only then validates, so the log shows the
	 * values even when validation fails.
	 */
	private void submitEmployerRegistrationForm() {

		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("username", getText(username));
		postValues.put("password", getText(password));
		postValues.put("password_confirm", getText(confirm_password));
		postValues.put("company_type", Integer.toString(val_company_type));
		postValues.put("group_name", getText(group_name));
		postValues.put("corp_type", Integer.toString(val_corp_type));
		postValues.put("corp_size", Integer.toString(val_corp_size));
		
		// Countries are looked up with a null list, which uses the shared country table. Each city
		// is looked up in its own side's saved list.
		postValues.put("wa_country_code", getISO(wa_selected_country,null));
		postValues.put("city_input",getISO(wa_selected_city,wa_cities));
		postValues.put("city_input_text", getText(wa_city_other));
		postValues.put("first_names", getText(first_name));
		postValues.put("last_name", getText(last_name));
		postValues.put("contact_title", getText(contact_title));
		postValues.put("ha_country_code", getISO(ha_selected_country,null));
		postValues.put("ha_city_input", getISO(ha_selected_city,ha_cities));
		postValues.put("ha_city_input_text", getText(ha_city_other));
		postValues.put("ph_no_area_code", getText(phone_number_area_code));
		postValues.put("ph_no", getText(phone_number));
		postValues.put("ph_no_ext", getText(phone_number_extension));
		postValues.put("fax_no_area_code", getText(fax_number_area_code));
		postValues.put("fax_no", getText(fax_number));
		postValues.put("fax_no_ext", getText(fax_number_extension));
		postValues.put("admin_email", getText(admin_email));
		postValues.put("othermail_confirmation", getText(admin_email_confirm));
		postValues.put("ci_interest", Integer.toString(val_ci_interest));
		postValues.put("init_purchase_date_range",
				Integer.toString(val_init_purchase_date_range));
		// The device_token and blackberry_address fields are always sent empty; only the Android
		// registration id carries a value.
		postValues.put("device_token", "");
		postValues.put("android_registration_id", BaytConstants.reg_id);
		postValues.put("blackberry_address", "");
		
		
		for (Map.Entry<String, String> values : postValues.entrySet()) {
			// passwords are masked in the log
			String logValue = values.getKey().startsWith("password") ? "***" : values.getValue();
			Log.d("mydebug",
					"Key: " + values.getKey() + " Value: " + logValue);
		}
		
		try {
			if (validate()) {
				BaytServiceManager task = new BaytServiceManager();
				task.progressMsg = "Registration in process...";
				// Request code 100 sends the server's reply to the approval branch in
				// onRequestSuccess.
				task.execute("/emp/registration/", 100, this, "POST", postValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the field's text with spaces trimmed from both ends, so input made only of spaces
	 * counts as empty in validate and is posted as "".
	 */
	private String getText(EditText et) {
		String tmp = et.getText().toString().trim();
		return (tmp.length() > 0) ? (tmp) : "";
	}
	/**
	 * An empty selection gives "" without a lookup. A city is looked up in the given list, its own
	 * country's cities; with no list, cc is a country.
	 */
	private String getISO(String cc, Cities cityList) {
		return (cc.length() > 0) ? (
				cityList == null ? 
						AppModel.getAppModel().countries.GetISO(cc) : 
						cityList.GetISO(cc)
				) : "";
	}

	/**
	 * Always asks for the country list; the code 27 reply fills both country spinners.
	 */
	private void get_wa_country_city() {
		BaytRequestManager.loadCountries(this, true);
	}
	/**
	 * Uses the cached country list when it has at least one entry, which avoids waiting on the
	 * network for this spinner.
	 */
	private void get_ha_country_city() {
		if (AppModel.getAppModel().countries == null
				|| AppModel.getAppModel().countries.GetCountryList().size() <= 0) {
			BaytRequestManager.loadCountries(this, true);
		}else{
			ArrayList<String> country = AppModel.getAppModel().countries.GetCountryList();
			country.add(0, Farsi.Convert(getString(R.string.select_country)));
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, country);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			ha_country.setAdapter(new countryAdapter(Registration.this, country));
			// This listener works the same way as the one set in the code 27 handler: it sets
			// called_from, records the country, raises the counter and requests its cities.
			ha_country.setOnItemSelectedListener(new OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					called_from = (ha_country).getId();
					if (pos != 0) {
						String temp = parent.getItemAtPosition(pos).toString();
						ha_selected_country = temp;
						req_ha_country_hint += 1;
						BaytRequestManager.getCityForCountry(
								Registration.this, temp, true);
					}
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});
	}
	}
	/**
	 * Creates the five model helpers and then requests the dynamic lists under code 111. The
	 * request asks for more lists than fill_dropdowns reads; the rest are ignored.
	 */
	private void fill_all_dropdowns() {
		cType = new CompanyType();
		cSize = new CompanySize();
		cIndustry = new Industry();
		cPH = new PlantoHire();
		cHA = new HiringAt();

		BaytServiceManager task = new BaytServiceManager();
		task.execute(
				"/dynamic_list/?items_list=company_type,company_size,company_industry,plan_to_hire,start_hiring_at,job_role,"
						+ "employment_status,employment_type,salary_range,job_manages_others,career_level,gender,degree,response_body",
				111, this, "GET", null);
	}

	/**
	 * Runs every check without stopping early, so every error mark and hint appears in one pass.
	 * count holds the number of failed checks, and the method returns true only when count is
	 * zero.
	 */
	private boolean validate() {
		boolean flag = true;
		int count = 0;
		if (getText(username).length() == 0) {
			username.setError("Required");
			count++;
		} else if (!getText(username).matches("^[a-z0-9_]{5,100}$")) {
			Toast.makeText(
					getApplicationContext(),
					"The user name you have provided must contain characters that are numbers and letters only (with no spaces). Please modify your user name and check again.",
					Toast.LENGTH_LONG).show();
			count++;
		}
		if (getText(password).length() == 0) {
			password.setError("Required");
			count++;
		}
		if (getText(confirm_password).length() == 0) {
			confirm_password.setError("Required");
			count++;
		}
		if (getText(first_name).length() == 0) {
			first_name.setError("Required");
			count++;
		}
		if (getText(last_name).length() == 0) {
			last_name.setError("Required");
			count++;
		}
		if (getText(group_name).length() == 0) {
			group_name.setError("Required");
			count++;
		}
		if (getText(contact_title).length() == 0) {
			contact_title.setError("Required");
			count++;
		}
		if (getText(phone_number_area_code).length() == 0) {
			phone_number_area_code.setError("Required");
			count++;
		}
		if (getText(phone_number).length() == 0) {
			phone_number.setError("Required");
			count++;
		}
		// Phone and fax fields, including both extensions, are all required.
		if (getText(phone_number_extension).length() == 0) {
			phone_number_extension.setError("Required");
			count++;
		}
		if (getText(fax_number_area_code).length() == 0) {
			fax_number_area_code.setError("Required");
			count++;
		}
		if (getText(fax_number).length() == 0) {
			fax_number.setError("Required");
			count++;
		}
		if (getText(fax_number_extension).length() == 0) {
			fax_number_extension.setError("Required");
			count++;
		}
		if (getText(admin_email).length() == 0) {
			admin_email.setError("Required");
			count++;
		}
		if (getText(admin_email_confirm).length() == 0) {
			admin_email_confirm.setError("Required");
			count++;
		}
		// These checks compare the trimmed text, so a password that differs only by leading or
		// trailing spaces still counts as matching.
		if (!getText(password).equals(getText(confirm_password))) {
			password.setError("Password and Confirm Password should match");
			confirm_password
					.setError("Password and Confirm Password should match");
			count++;
		}
		if (!getText(admin_email).equals(getText(admin_email_confirm))) {
			admin_email.setError("Admin Email should match");
			admin_email_confirm.setError("Admin Email should match");
			count++;
		}
		// Names may contain only the ASCII letters a–z and A–Z; "Mary-Ann" fails on the hyphen. An
		// empty name passes this pattern because it was already flagged as required above.
		if (!getText(first_name).matches("[a-zA-Z]*")) {
			first_name.setError("First name allows character only");
			count++;
		}
		if (!getText(last_name).matches("[a-zA-Z]*")) {
			last_name.setError("Last name allows character only");
			count++;
		}
		Log.d("ImiTag",Integer.toString(req_wa_country_hint));
		// The country checks use the selection counters, not the stored names. A country picked
		// and then set back to the prompt row still passes.
		if (req_wa_country_hint < 1) { // validate spinner
			count++;
			// A missing choice shows its hint with 10 pixels of top padding. A valid choice hides
			// the hint and sets the padding back to zero.
			wa_country_hint.setVisibility(View.VISIBLE);
			wa_country_hint.setPadding(0, 10, 0, 0);
		} else {
			wa_country_hint.setVisibility(View.INVISIBLE);
			wa_country_hint.setPadding(0, 0, 0, 0);
		}
		if (req_ha_country_hint < 1) { // validate spinner
			count++;
			ha_country_hint.setVisibility(View.VISIBLE);
			ha_country_hint.setPadding(0, 10, 0, 0);
		} else {
			ha_country_hint.setVisibility(View.INVISIBLE);
			ha_country_hint.setPadding(0, 0, 0, 0);
		}
		if (val_corp_type == 0) { // validate spinner
			count++;
			corp_type_hint.setVisibility(View.VISIBLE);
			corp_type_hint.setPadding(0, 10, 0, 0);
		} else {
			corp_type_hint.setVisibility(View.INVISIBLE);
			corp_type_hint.setPadding(0, 0, 0, 0);
		}
		if (val_corp_size == 0) { // validate spinner
			count++;
			corp_size_hint.setVisibility(View.VISIBLE);
			corp_size_hint.setPadding(0, 10, 0, 0);
		} else {
			corp_size_hint.setVisibility(View.INVISIBLE);
			corp_size_hint.setPadding(0, 0, 0, 0);
		}
		if (val_init_purchase_date_range == 0) {
			count++;
			init_purchase_date_range_hint.setVisibility(View.VISIBLE);
			init_purchase_date_range_hint.setPadding(0, 10, 0, 0);
		} else {
			init_purchase_date_range_hint.setVisibility(View.INVISIBLE);
			init_purchase_date_range_hint.setPadding(0, 0, 0, 0);
		}
		if (val_ci_interest == 0){
			count++;
			ci_interest_hint.setVisibility(View.VISIBLE);
			ci_interest_hint.setPadding(0, 10, 0, 0);
		} else {
			ci_interest_hint.setVisibility(View.INVISIBLE);
			ci_interest_hint.setPadding(0, 0, 0, 0);
		}
		if (val_company_type == 0) {
			count++;
			company_type_hint.setVisibility(View.VISIBLE);
			company_type_hint.setPadding(0, 10, 0, 0);
		} else {
			company_type_hint.setVisibility(View.INVISIBLE);
			company_type_hint.setPadding(0, 0, 0, 0);
		}
		if (count != 0) {
			flag = false;
		}
		return flag;
	}


	/**
	 * Shared by the five option spinners and the two city spinners. For the option spinners, the
	 * row view's tag is parsed as an int id, so a tag that is not numeric throws
	 * NumberFormatException.
	 */
	public void onItemSelected(AdapterView<?> spinner, View element,
			int position, long id) {
		Log.d("mydebug", "Spinner Value is: " + element.getTag());
		switch (spinner.getId()) {
		case R.id.ci_interest:
			val_ci_interest = Integer.parseInt((String) element.getTag());
			req_ci_interest_hint += 1;
			break;
		case R.id.company_type:
			val_company_type = Integer.parseInt((String) element.getTag());
			break;
		case R.id.corp_size:
			val_corp_size = Integer.parseInt((String) element.getTag());
			req_corp_size_hint += 1;
			break;
		case R.id.corp_type:
			val_corp_type = Integer.parseInt((String) element.getTag());
			req_corp_type_hint += 1;
			break;
		case R.id.ha_city:
			// The city spinners store the display name, not an id; getISO turns it into a code on
			// submit.
			ha_selected_city = spinner.getItemAtPosition(position)
					.toString();

			// The name is lowercased and compared both with the converted "other" hint string and
			// with the literal "other". A match shows the free-text city field.
			if (ha_selected_city.toLowerCase().equals(
					Farsi.Convert(getString(R.string.other_city_hint)))) {
				ha_city_other.setVisibility(View.VISIBLE);
			}else if(ha_selected_city.toLowerCase().equals("other")){
				ha_city_other.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.init_purchase_date_range:
			val_init_purchase_date_range = Integer.parseInt((String) element
					.getTag());
			req_init_purchase_date_range_hint += 1;
			break;
		case R.id.wa_city:
			wa_selected_city = spinner.getItemAtPosition(position)
					.toString();

			if (wa_selected_city.toLowerCase().equals(
					Farsi.Convert(getString(R.string.other_city_hint)))) {
				wa_city_other.setVisibility(View.VISIBLE);
			}else if(wa_selected_city.toLowerCase().equals("other")){
				wa_city_other.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Shows a toast, sets Home's employer and logged-in flags, opens Home and closes this screen.
	 */
	private void registrationSuccessfull() {
		Toast.makeText(getApplicationContext(), "registrationSuccessfull",
				Toast.LENGTH_LONG).show();
		Home.setEmployeeType(true);
		Home.setUserLoggedIn(true);
		Intent Home = new Intent(Registration.this, Home.class);
		startActivity(Home);
		Registration.this.finish();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
	/**
	 * Shows the server message as HTML in a popup centred on reg_user_main; the popup's close
	 * button dismisses it.
	 */
	public void registrationError(String responseString) {
		Log.d("mydebug", "Respne is: " + responseString);
		LayoutInflater layoutInflater = LayoutInflater
				.from(getApplicationContext());
		View popupView = layoutInflater.inflate(R.layout.message_dialog, null);
		final PopupWindow msgwindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		popupView.findViewById(R.id.msg_diag_close).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						msgwindow.dismiss();
					}
				});
		TextView tvMessage = (TextView) popupView
				.findViewById(R.id.msg_diag_text);
		tvMessage.setText("");
		tvMessage.setText(Html.fromHtml(responseString));
		// An empty message is still written into the popup, but the popup is not shown.
		if (!responseString.equals("")) {
			msgwindow.showAtLocation(
					(View) this.findViewById(R.id.reg_user_main),
					Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * Spinner adapter over plain strings for the country lists. getItem returns the country's name.
	 */
	public class countryAdapter extends BaseAdapter {

		Activity activity;
		List<String> list;
		
		public countryAdapter(Activity activity, List<String> list){
			this.activity = activity;
			this.list = list;
		}
		
		public int getCount() {
				return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Open drop-down rows show every entry, the prompt at position 0 included. Recycled row
		 * views are reused instead of being inflated again.
		 */
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						android.R.layout.simple_spinner_dropdown_item, null);
				
			}
			TextView tvItem = (TextView) convertView.findViewById(android.R.id.text1);
			tvItem.setText(list.get(position));
			return convertView;
		}

		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						android.R.layout.simple_spinner_item, null);
				
			}
			TextView tvItem = (TextView) convertView.findViewById(android.R.id.text1);	
			tvItem.setText(list.get(position));
			// In the closed spinner, position 0 shows its text as a hint over an empty field, so
			// the prompt looks like a placeholder and not like a chosen country.
			if(position==0){
				tvItem.setText("");
				tvItem.setHint(list.get(0));
			}
			return convertView;
		}
	}	
	
		
}
