/*
 * Fills an employer profile edit form from a string map passed in the intent, then sends the
 * edited profile to the server. onCreate fills the text fields, birth-date spinners and gender
 * spinner, then asks for the country list. Server replies come back through onRequestSuccess by
 * request code. Code 27 fills the nationality and country spinners, picking a country asks for its
 * cities, and code 28 shows either a city spinner or a free-text city box. Submit runs validate,
 * then updateProfile posts under code 107, whose success closes the screen. Spinner listeners
 * share their choices through the selected_* fields, onCheck, cities and count.
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.Cities;
import com.sybevel.jad.services.BaytRequestManager;
import com.sybevel.jad.services.BaytServiceManager;
import com.sybevel.jad.util.Farsi;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IHttpRequester so the request classes can call back into onRequestSuccess and
 * onRequestFailure with this activity.
 */
public class EditProfile extends Activity implements IHttpRequester {

	EditText fname, lname, contact_title, mobile_phone, mobile_phone_area_code, email, ha_city_text;
	Spinner gender, nationality, ha_city_code, ha_country_code;
	Button btnSubmit;
	/**
	 * Nationality and country hold the display names picked in the spinners, and gender holds "m"
	 * or "f". Nationality and country start from the profile map, so validate passes without a new
	 * pick.
	 */
	protected String selected_nationality, selected_gender, selected_country;
	/**
	 * Text of the chosen city spinner item. It is null when the country has no city list, which
	 * makes updateProfile fall back to a country-only code.
	 */
	protected String ha_selected_city;
	/**
	 * Set only when case 28 gets a non-empty city list; getISO reads it for city lookups.
	 */
	private Cities cities;

	ImageView reg_btnCancel;
	/**
	 * Ordered so the profile's current gender sits at position 0, which is the spinner's default.
	 */
	List<Gender> gender_list = new ArrayList<Gender>();
	LinearLayout city_border;
	/**
	 * True while a city spinner is shown, so validate asks for a city choice; cleared once that
	 * check has reported.
	 */
	Boolean onCheck = false;
	/**
	 * Profile city name, used to preselect the city spinner or refill the free-text city box.
	 */
	String cityVal;
	HashMap<String, String> data;
	Spinner birth_month, birth_day, birth_year;
	/**
	 * 0 means the birth-date spinners were filled from the profile and their values are sent; any
	 * other value makes updateProfile send its fixed default date.
	 */
	public int count = 0;

	@Override
	protected void onStart() {
		super.onStart();
		// Reports a screen view under this name each time the activity becomes visible.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Employer Edit My Profile");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any exception during setup, such as a missing map key meeting .equals or .split, ends
		// setup quietly, and views not yet bound stay unset.
		try {
			Intent intent = getIntent();
			// Profile values are keyed by position strings: "1" first name, "2" last name, "3"
			// nationality, "4" birth date, "5" gender, "6" title, "7" country, "8" city, "9"
			// email, "10" mobile.
			data = (HashMap<String, String>) intent.getSerializableExtra("profile_data");
			cityVal = data.get("8");
			selected_nationality = data.get("3");
			selected_country = data.get("7");

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// Both layouts must define every id looked up below, since the same findViewById calls
			// serve both languages.
			if (AppModel.getAppModel().isLanguageEnglish()) {
				setContentView(R.layout.edit_personal_information);
			} else {
				setContentView(R.layout.ar_edit_personal_information);
			}
			city_border = (LinearLayout) findViewById(R.id.city_border_layout);

			gender_list.clear();

			birth_month = (Spinner) findViewById(R.id.birth_month);
			birth_day = (Spinner) findViewById(R.id.birth_day);
			birth_year = (Spinner) findViewById(R.id.birth_year);

			// The English branch parses the birth date only when it is not the "Unspecified (Age:
			// 0)" placeholder; the other branch always parses it.
			if (AppModel.getAppModel().preferredLanguage.equals("en")) {
				Calendar calendar = Calendar.getInstance();

				int today_year = calendar.get(Calendar.YEAR);

				List<String> list = new ArrayList<String>();
				list.add(getResources().getString(R.string.postajobyear));
				// The list starts with the prompt string at position 0, then 1970 at position 1,
				// so year 1985 lands at position 16.
				for (int i = 1970; i <= today_year; i++) {
					list.add(i + "");
				}
				count = 0;
				if (!data.get("4").equals("Unspecified (Age: 0)")) {
					// Expects space-separated day, English month name and year, so DOB[0] is the
					// day, DOB[1] the month name and DOB[2] the year.
					String[] DOB = data.get("4").split(" ");

					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
					dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					birth_year.setAdapter(dataAdapter);
					String birthYear = DOB[2];
					if (!birthYear.equals(null)) {
						int spinnerPostion = dataAdapter.getPosition(birthYear);
						birth_year.setSelection(spinnerPostion);
					}

					String birthMonth = DOB[1];
					// Turns the month name into "1" to "12"; the spinner is only preselected if
					// arry_months holds that same string.
					String birthMonthVal = getMonthValue(birthMonth);

					ArrayAdapter<CharSequence> MonthAdapter = ArrayAdapter.createFromResource(this, R.array.arry_months, android.R.layout.simple_spinner_item);
					MonthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					birth_month.setAdapter(MonthAdapter);
					if (!birthMonthVal.equals(null)) {
						int spinnerPostion = MonthAdapter.getPosition(birthMonthVal);
						birth_month.setSelection(spinnerPostion);
					}

					ArrayAdapter<CharSequence> DayAdapter = ArrayAdapter.createFromResource(this, R.array.arry_days, android.R.layout.simple_spinner_item);
					DayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					birth_day.setAdapter(DayAdapter);
					String birthDay = DOB[0];
					if (!birthDay.equals(null)) {
						int spinnerPostion = DayAdapter.getPosition(birthDay);
						birth_day.setSelection(spinnerPostion);
					}
				} else {
					// no birth date known; updateProfile sends a default one
					count++;
				}
			} else {
				Calendar calendar = Calendar.getInstance();

				int today_year = calendar.get(Calendar.YEAR);

				List<String> list = new ArrayList<String>();
				list.add(getResources().getString(R.string.postajobyear));
				for (int i = 1970; i <= today_year; i++) {
					list.add(i + "");
				}

				// Uses the same token layout as the English branch, with no placeholder check
				// first.
				String[] DOB = data.get("4").split(" ");

				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				birth_year.setAdapter(dataAdapter);
				String birthYear = DOB[2];
				if (!birthYear.equals(null)) {
					int spinnerPostion = dataAdapter.getPosition(birthYear);
					birth_year.setSelection(spinnerPostion);
				}

				String birthMonth = DOB[1];
				String birthMonthVal = getMonthValue(birthMonth);

				ArrayAdapter<CharSequence> MonthAdapter = ArrayAdapter.createFromResource(this, R.array.arry_months, android.R.layout.simple_spinner_item);
				MonthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				birth_month.setAdapter(MonthAdapter);
				// getMonthValue returns null for any name that is not an English month, so the
				// month spinner then keeps its default.
				if (birthMonthVal != null) {
					int spinnerPostion = MonthAdapter.getPosition(birthMonthVal);
					birth_month.setSelection(spinnerPostion);
				}

				ArrayAdapter<CharSequence> DayAdapter = ArrayAdapter.createFromResource(this, R.array.arry_days, android.R.layout.simple_spinner_item);
				DayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				birth_day.setAdapter(DayAdapter);
				String birthDay = DOB[0];
				if (!birthDay.equals(null)) {
					int spinnerPostion = DayAdapter.getPosition(birthDay);
					birth_day.setSelection(spinnerPostion);
				}

			}

			btnSubmit = (Button) findViewById(R.id.btnSubmit);
			// Submit runs updateProfile, which sends nothing unless validate passes.
			btnSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateProfile();
				}
			});

			reg_btnCancel = (ImageView) findViewById(R.id.reg_btnCancel);
			reg_btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			fname = (EditText) findViewById(R.id.fname);
			fname.setText(data.get("1"));

			lname = (EditText) findViewById(R.id.lname);
			lname.setText(data.get("2"));
			contact_title = (EditText) findViewById(R.id.contact_title);
			contact_title.setText(data.get("6"));

			ha_city_text = (EditText) findViewById(R.id.ha_city_text);
			// Prefilled here, but whether the box is shown is decided later in case 28.
			ha_city_text.setText(data.get("8"));

			email = (EditText) findViewById(R.id.email);
			email.setText(data.get("9"));

			// mobile number is stored as "areacode-number"
			try {
				// If the value has no "-", reading mob_number[1] throws after both fields are
				// bound and the area code is set. The catch leaves mobile_phone empty.
				String[] mob_number = data.get("10").split("-");
				mobile_phone_area_code = (EditText) findViewById(R.id.mobile_phone_area_code);
				mobile_phone_area_code.setText(mob_number[0]);

				mobile_phone = (EditText) findViewById(R.id.mobile_phone);
				mobile_phone.setText(mob_number[1]);
			} catch (Exception e) {
			}

			nationality = (Spinner) findViewById(R.id.nationality);

			gender = (Spinner) findViewById(R.id.gender);

			ha_country_code = (Spinner) findViewById(R.id.ha_country_code);

			ha_city_code = (Spinner) findViewById(R.id.ha_city_code);

			// A null gender throws here and ends setup through the outer catch.
			String server_gender = data.get("5");
			// "Male" or the escaped literal puts "m" first; any other value puts "f" first.
			if (server_gender.equals("Male") || server_gender.equals("\u0630\u0643\u0631")) {
				gender_list.add(new Gender("m", getResources().getString(R.string.male)));
				gender_list.add(new Gender("f", getResources().getString(R.string.female)));
			} else {
				gender_list.add(new Gender("f", getResources().getString(R.string.female)));
				gender_list.add(new Gender("m", getResources().getString(R.string.male)));
			}
			Farsi.Convert(getResources().getString(R.string.male));

			gender.setAdapter(new GenderAdapter());
			// selected_gender is set from gender_list by position, because the adapter's getItem
			// returns null.
			gender.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					selected_gender = gender_list.get(position).getValue();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// Both helpers make the same country request; the language only changes the layout and
			// the birth-date branch.
			if (AppModel.getAppModel().preferredLanguage.equals("en")) {
				getCountries();
			} else {
				getCountriesAR();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onRequestSuccess(String json, int request_code) {
		switch (request_code) {
		case 27:
			if (AppModel.getAppModel().isLanguageEnglish()) {
				ArrayList<String> list = AppModel.getAppModel().countries.GetCountryList();
				// The prompt is inserted at position 0, and the listeners below ignore position 0
				// for that reason.
				list.add(0, Farsi.Convert(getString(R.string.select_nationality)));

				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				nationality.setAdapter(dataAdapter);
				String nationalityVal = data.get("3");
				if (!nationalityVal.equals(null)) {
					int spinnerPostion = dataAdapter.getPosition(nationalityVal);
					nationality.setSelection(spinnerPostion);
				}

				nationality.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						// Picking the prompt keeps the earlier value, so the profile nationality
						// stays in effect.
						if (pos != 0) {
							selected_nationality = parent.getItemAtPosition(pos).toString();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				ArrayList<String> country_list = AppModel.getAppModel().countries.GetCountryList();
				country_list.add(0, Farsi.Convert(getString(R.string.select_country)));

				ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, country_list);
				countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				ha_country_code.setAdapter(countryAdapter);
				String countryVal = data.get("7");
				if (!countryVal.equals(null)) {
					int spinnerPostion = dataAdapter.getPosition(countryVal);
					ha_country_code.setSelection(spinnerPostion);
				}

				ha_country_code.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						// Position 0 is the prompt, so only a real country triggers a city
						// request.
						if (pos != 0) {
							selected_country = parent.getItemAtPosition(pos).toString();

							// Asks for the city list of the chosen country name. The reply is the
							// "cities" JSON parsed in case 28.
							BaytRequestManager.getCityForCountry(EditProfile.this, selected_country, true);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

			} else {
				ArrayList<String> list = AppModel.getAppModel().countries.GetCountryList();
				list.add(0, Farsi.Convert(getString(R.string.select_nationality)));

				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				nationality.setAdapter(dataAdapter);
				String nationalityVal = data.get("3");
				if (!nationalityVal.equals(null)) {
					int spinnerPostion = dataAdapter.getPosition(nationalityVal);
					nationality.setSelection(spinnerPostion);
				}

				nationality.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						if (pos != 0) {
							selected_nationality = parent.getItemAtPosition(pos).toString();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				ArrayList<String> country_list = AppModel.getAppModel().countries.GetCountryList();
				country_list.add(0, Farsi.Convert(getString(R.string.select_country)));

				ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, country_list);
				countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				ha_country_code.setAdapter(countryAdapter);

				String countryVal = data.get("7");
				if (!countryVal.equals(null)) {
					int spinnerPostion = dataAdapter.getPosition(countryVal);
					ha_country_code.setSelection(spinnerPostion);
				}
				ha_country_code.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						if (pos != 0) {
							selected_country = parent.getItemAtPosition(pos).toString();

							BaytRequestManager.getCityForCountry(EditProfile.this, selected_country, true);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
			break;

		case 28:
			try {
				JSONObject obj = new JSONObject(json);

				JSONArray json_arr = obj.getJSONArray("cities");
				// An empty array means the country has no city list.
				if (json_arr.length() == 0) {
					// no known cities: fall back to the free-text city field
					city_border.setVisibility(View.GONE);
					ha_city_text.setVisibility(View.VISIBLE);
					ha_city_text.setText(cityVal);
					// With no city selected, updateProfile sends the country code with ",0,0" plus
					// the typed city text.
					ha_selected_city = null;
					onCheck = false;

				} else {
					// A city list exists: show the spinner, hide the free-text box, and make
					// validate require a pick.
					city_border.setVisibility(View.VISIBLE);
					ha_city_text.setVisibility(View.GONE);
					onCheck = true;

					if (json != null && json != "") {
						JSONObject jsonObj;
						try {
							// The same reply is parsed again into the Cities model that getISO
							// uses for city codes.
							jsonObj = new JSONObject(json);
							cities = new com.sybevel.jad.model.Cities(jsonObj);
						} catch (JSONException e) {
						}
					}
					ArrayList<String> listCities = cities.GetCityList();
					// The prompt goes first and the "other" hint is appended last, so real cities
					// fill positions 1 to n.
					listCities.add(0, Farsi.Convert(getString(R.string.select_city)));
					listCities.add(Farsi.Convert(getString(R.string.other_city_hint)));
					ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listCities);
					dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					dataAdapter2.notifyDataSetChanged();
					ha_city_code.setAdapter(dataAdapter2);

					// Preselects the profile city when that name is in the new list.
					if (!cityVal.equals(null)) {
						int spinnerPostion = dataAdapter2.getPosition(cityVal);
						ha_city_code.setSelection(spinnerPostion);
					}

					ha_city_code.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

							ha_selected_city = parent.getItemAtPosition(position).toString();
							// The free-text box reappears only when the chosen text is exactly
							// "Other"; any other pick, including the prompt, hides it.
							if (ha_selected_city.equals("Other")) {
								ha_city_text.setVisibility(View.VISIBLE);
								ha_city_text.setText(cityVal);
							} else {
								ha_city_text.setVisibility(View.GONE);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 107:
			// Sets a flag on the shared AppModel, then closes this screen once the server accepts
			// the update.
			AppModel.getAppModel().isUpdateProfile = true;
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
	}

	/**
	 * Draws each gender's display name and tags the row's text view with its "m"/"f" value.
	 */
	public class GenderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return gender_list.size();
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
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Inflates the platform drop-down row only when no recycled view is given, then
			// rebinds the text.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
			}
			TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
			text1.setText(gender_list.get(position).getDisplay_name());
			text1.setTag(gender_list.get(position).getValue());
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(android.R.layout.simple_spinner_item, null);
			}
			TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
			text1.setText(gender_list.get(position).getDisplay_name());
			text1.setTag(gender_list.get(position).getValue());
			return convertView;
		}
	}

	/**
	 * Pairs the value sent to the server ("m" or "f") with the localized label shown in the
	 * spinner.
	 */
	public class Gender {
		String display_name;
		String value;

		public Gender(String value, String display_name) {
			super();
			this.display_name = display_name;
			this.value = value;
		}

		public String getDisplay_name() {
			return display_name;
		}

		public void setDisplay_name(String display_name) {
			this.display_name = display_name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}

	/**
	 * Gathers one message per missing field, shows them all in a single AlertBox, and returns
	 * false if any were found. This local count hides the field of the same name.
	 */
	private boolean validate() {
		boolean is_valid = true;
		int count = 0;
		List<String> msgs = new ArrayList<String>();
		msgs.clear();
		if ((selected_nationality == null) || (selected_nationality.equals(""))) {
			count++;
			msgs.add("Select Nationality");
		}
		if (selected_gender == null || selected_gender.equals("")) {
			count++;
			msgs.add("Select Gender");
		}

		// getText trims, so a title made only of spaces counts as empty.
		if (getText(contact_title).equals("") || getText(contact_title).length() == 0) {
			count++;
			msgs.add(getResources().getString(R.string.enter_title));
		}
		if ((selected_country == null) || (selected_country.equals(""))) {
			count++;
			msgs.add("Select Residence Country");
		}

		if (getText(email).equals("") || getText(email).length() == 0) {
			count++;
			msgs.add("Enter Email");
		}

		if (getText(mobile_phone_area_code).equals("") || getText(mobile_phone_area_code).length() == 0) {
			count++;
			msgs.add("Enter Area code");
		}
		if (getText(mobile_phone).equals("") || getText(mobile_phone).length() == 0) {
			count++;
			msgs.add("Enter Mobile number");
		}
		try {
			// Compares against the English "Select City" text, and only while onCheck is set. A
			// null selected item throws and is caught below, so no message is added.
			if (ha_city_code.getSelectedItem().toString().equals("Select City") && onCheck) {
				count++;
				msgs.add("Select City");
				// Cleared after reporting, so this check fires once per city list load.
				onCheck = false;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (count != 0) {
			AlertBox ab = new AlertBox(this);
			ab.showAlertBox(msgs);
			is_valid = false;
		}
		return is_valid;
	}

	/**
	 * Trims the text and never returns null.
	 */
	private String getText(EditText et) {
		String tmp = et.getText().toString().trim();
		if (tmp.length() <= 0)
			tmp = "";

		return tmp;
	}

	private void getCountries() {
		BaytRequestManager.loadCountries(EditProfile.this, true);
	}

	private void getCountriesAR() {
		BaytRequestManager.loadCountries(EditProfile.this, true);
	}

	/**
	 * Builds the form values the server expects and posts them, but only after validate passes.
	 */
	private void updateProfile() {

		if (validate()) {
			String country_city_code = null;
			// getISO returns null only for a null city, so the country fallback is used only when
			// no city was chosen. A chosen city's code is sent as the whole ha_country_code.
			if (getISO(ha_selected_city, false) != null) {
				country_city_code = getISO(ha_selected_city, false);
			} else {
				// Produces "<country ISO>,0,0" when no city is selected.
				country_city_code = getISO(selected_country, true) + "," + "0" + "," + "0";
			}

			Map<String, String> postValues = new HashMap<String, String>();

			postValues.put("fname", getText(fname));
			postValues.put("lname", getText(lname));
			postValues.put("nationality", getISO(selected_nationality, true));
			// Uses the field count set in onCreate, not validate's local one.
			if (count == 0) {
				// Joins the three spinner texts year-month-day; for example, items 1985, 3 and 7
				// give "1985-3-7".
				postValues.put("birthdate", birth_year.getSelectedItem().toString() + "-" + birth_month.getSelectedItem().toString() + "-" + birth_day.getSelectedItem().toString());
			} else {
				postValues.put("birthdate", "2000-" + "1" + "-" + "1");
			}
			postValues.put("gender", selected_gender);
			postValues.put("contact_title", getText(contact_title));
			postValues.put("ha_country_code", country_city_code);
			postValues.put("ha_city_text", getText(ha_city_text));
			postValues.put("email", getText(email));
			postValues.put("mob_phone_area_code", getText(mobile_phone_area_code));
			postValues.put("mob_phone", getText(mobile_phone));

			for (Map.Entry<String, String> entry : postValues.entrySet()) {
			}
			BaytServiceManager task = new BaytServiceManager();
			// Posts with request code 107 and this activity as callback, so success is handled in
			// case 107.
			task.execute("/emp/profile/update/", 107, this, "POST", postValues);
		}
	}

	/**
	 * Returns the last position whose item equals myString, or 0 when none matches.
	 */
	private int getIndex(Spinner spinner, String myString) {
		int index = 0;

		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(myString)) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * A null input gives null and an empty string gives "". Otherwise the name is looked up in the
	 * country model when is_country is true, else in cities.
	 */
	private String getISO(String cc, Boolean is_country) {
		return cc != null ? (cc.length() > 0 ? (is_country ? AppModel.getAppModel().countries.GetISO(cc) : cities.GetISO(cc)) : "") : null;
	}

	/**
	 * Maps full English month names to "1" through "12" and anything else to null. A null month
	 * throws.
	 */
	public String getMonthValue(String month) {
		String val = null;
		if (month.equals("January")) {
			val = "1";
		} else if (month.equals("February")) {
			val = "2";
		} else if (month.equals("March")) {
			val = "3";
		} else if (month.equals("April")) {
			val = "4";
		} else if (month.equals("May")) {
			val = "5";
		} else if (month.equals("June")) {
			val = "6";
		} else if (month.equals("July")) {
			val = "7";
		} else if (month.equals("August")) {
			val = "8";
		} else if (month.equals("September")) {
			val = "9";
		} else if (month.equals("October")) {
			val = "10";
		} else if (month.equals("November")) {
			val = "11";
		} else if (month.equals("December")) {
			val = "12";
		}
		return val;
	}

}
