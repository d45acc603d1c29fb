/*
 * Lets an employer enter CV search criteria and opens the CV result list with them. On create it
 * picks the Arabic or default layout, asks for countries through BaytRequestManager and requests
 * the special needs, operator and gender lists as request code 119. Replies come back through
 * onRequestSuccess: the code 27 branch fills residence and nationality from the app-wide country
 * list, and code 119 fills the other spinners. Those spinners report choices to onItemSelected,
 * which stores each value and bumps a counter that later decides whether the value is sent. Submit
 * either saves the search first as code 137 or goes straight to StartNewActivity, which hands the
 * criteria to CvsListNew.
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.employer.model.JobGender;
import com.sybevel.jad.employer.model.LocationAdapter;
import com.sybevel.jad.employer.model.SpecialNeeds;
import com.sybevel.jad.employer.model.keywordOperator;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.services.BaytRequestManager;
import com.sybevel.jad.services.BaytServiceManager;
import com.sybevel.jad.util.Farsi;
import com.google.analytics.tracking.android.EasyTracker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCv extends Activity implements IHttpRequester, View.OnClickListener, AdapterView.OnItemSelectedListener {
	EditText keyword, jb_title;
	Spinner keyword_operator, special_needs, gender, jb_title_operator, residence,nationality;
	/**
	 * Each req_ counter counts selection callbacks for its spinner, and each val_ field holds the
	 * tag of the latest selected row. A count below 2 is read as no user choice, since the spinner
	 * reports its initial item once after its adapter is set. Example: the user changes the
	 * keyword operator once, the counter reaches 2, and val_keyword_operator is sent.
	 */
	int req_keyword_operator = 0, val_keyword_operator, req_jb_title_operator = 0, req_special_needs = 0, req_gender = 0, val_jb_title_operator, val_special_needs;
	Button btnSubmit;
	ImageView btnCancel;
	private String val_gender;
	/**
	 * These list parsers are created in fill_all_dropdowns before the list request, so
	 * fill_dropdowns can call them and build their inner adapter classes on them.
	 */
	SpecialNeeds sp;
	keywordOperator ko;
	JobGender jobg;


    @Override
    protected void onStart() {
        super.onStart();
        // The context is given to the tracker before the screen view is recorded.
        EasyTracker.getInstance().setContext(this);
        EasyTracker.getTracker().trackView("Search CV");
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both layouts must define every view id looked up below, or findViewById returns null and
		// the listener setup fails.
		if(AppModel.getAppModel().isLanguageArabic()==true){
			setContentView(R.layout.ar_search_cvs);
		}else{
					
		setContentView(R.layout.search_cvs);
		}
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		keyword = (EditText) findViewById(R.id.keyword);
		jb_title = (EditText) findViewById(R.id.jb_title);
		keyword_operator = (Spinner) findViewById(R.id.keyword_operator);
		special_needs = (Spinner) findViewById(R.id.special_needs);
		gender = (Spinner) findViewById(R.id.gender);
		jb_title_operator = (Spinner) findViewById(R.id.jb_title_operator);
		residence = (Spinner) findViewById(R.id.residence);
		nationality = (Spinner) findViewById(R.id.nationality);
		btnCancel = (ImageView) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		// The analytics event is logged as soon as savedCvSearch returns, whichever path it took.
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savedCvSearch();
                EasyTracker.getTracker().trackEvent(
                        "Activity",
                        "CV searched",
                        "", 0l);
			}
            }

        );
		fill_location_dropdowns();
		fill_all_dropdowns();

	}

	// ****************************
	// Search CVs
	// ****************************
	private void SearchCV() {
		// Builds the full criteria as POST form values and sends them as request 118, whose
		// success opens CVList through cvSearchSuccessfull. Text left empty and spinners left
		// untouched are sent as empty strings rather than left out, so every key is always
		// present, and page is fixed at 1.
		Map<String, String> postValues = new HashMap<String, String>();

		// --------------------------------------------------
		// Start add values to parameter
		// --------------------------------------------------
		// KEYWORD
		if (getText(keyword).length() == 0) {
			postValues.put("keyword", "");
		} else {
			postValues.put("keyword", getText(keyword));
		}
		// KEYWORD OPERATOR
		if (req_keyword_operator < 2) {
			postValues.put("keyword_operator", "");
		} else {
			postValues.put("keyword_operator",Integer.toString(val_keyword_operator));
		}
		// RESIDENCE
		if (residence.getSelectedItem().toString().equals("Select Residence")) {
			postValues.put("residence", "");
		} else {
			postValues.put("residence",
					getISO(residence.getSelectedItem().toString(), true));
		}
		// NATIONALITY
		if (nationality.getSelectedItem().toString().equals("Select Nationality")) {
			postValues.put("nationality", "");
		} else {
			postValues.put("nationality",getISO(nationality
					.getSelectedItem().toString(), true));
		}
		
		// jb_title
		if (getText(jb_title).length() == 0) {
			postValues.put("jb_title", "");
		} else {
			postValues.put("jb_title", getText(jb_title));
		}
		// jb_title_operator
		if (req_jb_title_operator < 2) {
			postValues.put("jb_title_operator", "");
		} else {
			postValues.put("jb_title_operator",Integer.toString(val_jb_title_operator));
		}
		// gender
		if (req_gender < 2) {
			postValues.put("gender", "");
		} else {
			postValues.put("gender", val_gender);
		}
		// special_needs
		if (req_special_needs < 2) {
			postValues.put("special_needs", "");
		} else {
			postValues.put("special_needs",Integer.toString(val_special_needs));
		}
		// Always request the first page
		postValues.put("page", "1");

		// Log final post values
		for (Map.Entry<String, String> values : postValues.entrySet()) {
			Log.d("mydebug", "Key: " + values.getKey() + " Value: " + values.getValue());
		}
		
		// --------------------
		// Now Send Request to server
		// --------------------
		BaytServiceManager task = new BaytServiceManager();
		task.progressMsg="CV Seraching...";
		
		task.execute("/emp/cv/search/", 118,this, "POST", postValues);
		
		return;
	}
	private void StartNewActivity(){
       	// Passes the criteria to CvsListNew as string extras, one key per field, with an empty
       	// string for anything not chosen. Residence and nationality count as not chosen when the
       	// selection equals the converted prompt that the code 27 branch inserted at position 0.
       	// Example: nationality left at the prompt gives nationality "", and a picked country gives
       	// its ISO code.
       	Intent in = new Intent(getApplicationContext(), CvsListNew.class);
				if (getText(keyword).length() == 0) {
					in.putExtra("keyword", "");
				} else {
					in.putExtra("keyword", getText(keyword));
				}
				// KEYWORD OPERATOR
				if (req_keyword_operator < 2) {
					in.putExtra("keyword_operator", "");
				} else {
					in.putExtra("keyword_operator",Integer.toString(val_keyword_operator));
				}
				// RESIDENCE
				if (residence.getSelectedItem().toString()
						.equals(Farsi.Convert(getString(R.string.select_residence)))==true) {
					in.putExtra("residence", "");
				} else {
					in.putExtra("residence",
							getISO(residence.getSelectedItem().toString(),true));
				}
				// NATIONALITY
				if (nationality.getSelectedItem().toString()
						.equals(Farsi.Convert(getString(R.string.select_nationality)))==true) {
					in.putExtra("nationality", "");
				} else {
					in.putExtra("nationality",
							getISO(nationality.getSelectedItem().toString(),true));
				}
				// jb_title
				if (getText(jb_title).length() == 0) {
					in.putExtra("jb_title", "");
				} else {
					in.putExtra("jb_title", getText(jb_title));
				}
				// jb_title_operator
				if (req_jb_title_operator < 2) {
					in.putExtra("jb_title_operator", "");
				} else {
					in.putExtra("jb_title_operator",Integer.toString(val_jb_title_operator));
				}
				// gender
				if (req_gender < 2) {
					in.putExtra("gender", "");
				} else {
					in.putExtra("gender", val_gender);
				}
				// special_needs
				if (req_special_needs < 2) {
					// Special needs travels under the extra key degree, matching the degree list
					// that fill_dropdowns loads into this spinner.
					in.putExtra("degree", "");
				} else {
					in.putExtra("degree",Integer.toString(val_special_needs));
				}
				// The tag tells CvsListNew that the list comes from a CV search; StatusListing
				// sends status_listing instead.
				in.putExtra("tag", "search_cv");
				startActivity(in);
		
	}


	/*
	 * SavedCvSearch
	 */
	public void savedCvSearch() {
		try {
			// The criteria are gathered twice: into postValues, which is written to the log below,
			// and into kw, nat, j_title and gen, which make up the saved-search URL.
			Map<String, String> postValues = new HashMap<String, String>();
			String new_url;
			String kw = "";
			String nat = "";
			String j_title = "";
			String gen = "";
			// --------------------------------------------------
			// Start add values to parameter
			// --------------------------------------------------
			// KEYWORD
			if (getText(keyword).length() == 0) {
				postValues.put("keyword", "");
				kw = "";
			} else {
				postValues.put("keyword", getText(keyword));
				kw = getText(keyword);
			}
			// KEYWORD OPERATOR
			if (req_keyword_operator < 2) {
				postValues.put("keyword_operator", "");
			} else {
				postValues.put("keyword_operator",
						Integer.toString(val_keyword_operator));
			}

			// NATIONALITY
			if (nationality.getSelectedItem().toString()
					.equals(Farsi.Convert(getString(R.string.select_nationality)))==true) {
				postValues.put("nationality", "");
				nat = "";
			} else {
				postValues.put("nationality",
						getISO(nationality.getSelectedItem().toString(),true));
				nat = getISO(nationality.getSelectedItem()
						.toString(), true);
			}
			// jb_title
			if (getText(jb_title).length() == 0) {
				postValues.put("jb_title", "");
				j_title = "";
			} else {
				postValues.put("jb_title", getText(jb_title));
				j_title = getText(jb_title);
			}
			// jb_title_operator
			if (req_jb_title_operator < 2) {
				postValues.put("jb_title_operator", "");
			} else {
				postValues.put("jb_title_operator",Integer.toString(val_jb_title_operator));
			}
			// gender
			if (req_gender < 2) {
				postValues.put("gender", "");
				gen = "";
			} else {
				postValues.put("gender", val_gender);
				gen = val_gender;
			}
			// special_needs
			postValues.put("special_needs ", "");
			// age_min
			postValues.put("age_min ", "");
			// age_max
			postValues.put("age_max ", "");
			// rescountry
			postValues.put("rescountry ", "");
			// edu_major
			postValues.put("edu_major ", "");
			// edu_major_operator
			postValues.put("edu_major_operator ", "");
			// min_years_of_experience
			postValues.put("min_years_of_experience ", "");
			// max_years_of_experience
			postValues.put("max_years_of_experience ", "");
			// cv_source
			postValues.put("cv_source ", "");
			// email_frequency
			postValues.put("email_frequency ", "");
			// search_name
			postValues.put("search_name ", "");
			// The keyword is saved as search_name, and email_frequency is fixed at 1. Example:
			// keyword "sales", job title "area manager", with gender and nationality untouched,
			// gives
			// search_name=sales&email_frequency=1&gender=&nationality=&jb_title=area+manager.
			String url_param = "search_name=" + URLEncoder.encode(kw) + "&email_frequency=1"
					+ "&gender=" + URLEncoder.encode(gen) + "&nationality=" + URLEncoder.encode(nat) + "&jb_title="
					+ URLEncoder.encode(j_title);
			new_url = "/emp/saved-search/save/?" + url_param;
			// Each value is URL-encoded, so the example becomes search_name=java+dev.
			// Log final post values
			for (Map.Entry<String, String> values : postValues.entrySet()) {
				Log.d("mydebug", "Key: " + values.getKey() + " Value: " + values.getValue());
			}
			try {
				// Save the search only when both keyword and job title are given
				if (!kw.equals("") && !j_title.equals("")) {
					// Now Send Request to server
					BaytServiceManager task = new BaytServiceManager();
					task.progressMsg = "CV Seraching...";
					// The save is a GET with the criteria in the query string and no body. Its
					// success, code 137, calls StartNewActivity, so the list opens only after the
					// save answers. A failure is only logged and leaves the user on this screen.
					task.execute(new_url, 137, this, "GET",
							null);
				} else {
				   // Without both a keyword and a job title nothing is saved, and the list opens
				   // at once.
				   StartNewActivity();
				}
			} catch (Exception e) {
			}

		} catch (Exception e) {
		}
	}

	// ******************************************
	// Implementation of IHttpRequester
	// ******************************************
	private void cvSearchSuccessfull(String json) {
		Log.d("key: ", "CV search Successfully " + json);
		// The raw search response goes to CVList unparsed; this path is reached only from request
		// code 118.
		Intent in = new Intent(this, CVList.class);
		in.putExtra("json", json);
        in.putExtra("tag","search_cv");
		startActivity(in);
	}

	@Override
	public void onRequestSuccess(String json, int request_code) {
		switch (request_code) {
		case 118:
			cvSearchSuccessfull(json);
			break;
		case 119:
			try {
				// A non-empty reply is parsed into the operator, gender and special needs
				// spinners. A JSONException ends filling at the failing list, and spinners filled
				// before it keep their adapters.
				if (json != null) {
					if (json != "")
						fill_dropdowns(json);

				}
			} catch (JSONException e) {
			}
			break;

		case 137:
			Log.d("key: ", "John Doe " + json);
			// The saved-search reply is only logged; the list then opens with the criteria still
			// in the form.
			StartNewActivity();


            break;
            /*Start Residence and Nationality dropdown*/
		case 27:
			// Each location spinner gets the country list with the converted prompt at index 0.
			// StartNewActivity and savedCvSearch compare the selection with this same prompt to
			// mean no choice.
			ArrayList<String> list_residence = AppModel.getAppModel().countries
					.GetCountryList();
			list_residence.add(0, Farsi.Convert(getString(R.string.select_residence)));
			
			LocationAdapter dataAdapter = new LocationAdapter(list_residence,	
					 this);
			
			residence.setAdapter(dataAdapter);
			
			ArrayList<String> list_nationality = AppModel.getAppModel().countries
					.GetCountryList();
			list_nationality.add(0,Farsi.Convert(getString(R.string.select_nationality)));
			LocationAdapter dataAdapter2 = new LocationAdapter(list_nationality,	
					 this);
		
			nationality.setAdapter(dataAdapter2);
			
			// The residence listener does nothing, so residence choices never reach
			// onItemSelected; the value is read with getSelectedItem at submit time. Nationality
			// gets no listener at all.
			residence.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
					
					}

					@Override
					public void onNothingSelected(
							AdapterView<?> parent) {
						
					}

				});
			break;
            /*End residence and Nationality dropdown*/


		}

	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		// Any failure, whatever its request code, is only logged: no spinner is filled and no
		// screen opens.
		Log.d("key: ", "CV search UnSuccessfull ");
	}

	// ************************- End -**************************

	// ******************************************
	// Spinner Items Selection
	// ******************************************

	// This is the item click event of adapter.

	@Override
	public void onItemSelected(AdapterView<?> spinner, View element, int pos,
			long id) {
		// Each row view carries its server value as a String tag. Operator and special needs tags
		// are parsed as integers, so a non-numeric tag throws NumberFormatException, while the
		// gender tag stays text. Example: after setup the counter is 1; picking a row tagged "2"
		// sets the value to 2 and the counter to 2, so the value is sent.
		Log.d("mydebug", "Spinner Value is: "+ element.getTag());
		switch (spinner.getId()) { // which spinner is clicking
		case R.id.keyword_operator: {
			val_keyword_operator = Integer.parseInt((String) element.getTag());
			req_keyword_operator++;
			break;
		}
		case R.id.gender: {
			val_gender = (String) element.getTag();
			req_gender++;
			break;
		}
		case R.id.jb_title_operator: {
			val_jb_title_operator = Integer.parseInt((String) element.getTag());
			req_jb_title_operator++;
			break;
		}
		case R.id.special_needs: {
			val_special_needs = Integer.parseInt((String) element.getTag());
			req_special_needs++;
			break;
		}
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {

	}

	// ************************** End Spinner Listener

	// ******************************************
	// Dropdown Data
	// ******************************************
	private void fill_all_dropdowns() {
		// The three parsers must exist before the code 119 reply arrives, because fill_dropdowns
		// uses them as the outer instances of their adapters.
		sp = new SpecialNeeds();
		ko = new keywordOperator();
		jobg=new JobGender();
		BaytServiceManager task = new BaytServiceManager();
		task.execute(
				"/dynamic_list/?items_list=special_needs,operator,gender,degree",
				119, this, "GET", null);
	}

	private void fill_dropdowns(String jsonRep) throws JSONException {
		// Each list is read from the dynamicList object, and getJSONArray throws if a key is
		// absent, which stops the spinners after it. An empty array leaves its spinner without an
		// adapter, but the listener is still attached.
		JSONObject jsonObj = new JSONObject(jsonRep);

		// Special Needs
		JSONArray json_special_needs = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("degree");
		if (json_special_needs.length() > 0) {
			List<SpecialNeeds> data = sp.getSpecialNeeds(json_special_needs);
			SpecialNeeds.SpecialNeedsAdapter adapter = sp.new SpecialNeedsAdapter(data, this);
			special_needs.setAdapter(adapter); // Set the custom adapter to the
												// spinner
		}
		special_needs.setOnItemSelectedListener(this);

		// keyword_operator
		JSONArray json_keyword_operator = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("operator");
		if (json_keyword_operator.length() > 0) {
			List<keywordOperator> data = ko
					.getkeywordOperator(json_keyword_operator);
			keywordOperator.keywordOperatorAdapter adapter = ko.new keywordOperatorAdapter(
					data, this);
			keyword_operator.setAdapter(adapter); // Set the custom adapter to
													// the spinner
		}
		keyword_operator.setOnItemSelectedListener(this);

		JSONArray json_jb_gender = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("gender");
		if (json_jb_gender.length() > 0) {
			List<JobGender> data = jobg
					.getJobGender(json_jb_gender);
			JobGender.JobGenderAdapter adapter = jobg.new JobGenderAdapter(
					data, this);
			gender.setAdapter(adapter); // Set the custom adapter to
													// the spinner
		}
		gender.setOnItemSelectedListener(this);
		
		
		// jb_title_operator
		JSONArray json_jb_title_operator = jsonObj
				.getJSONObject("dynamicList").getJSONArray("operator");
		if (json_jb_title_operator.length() > 0) {
			List<keywordOperator> data = ko
					.getkeywordOperator(json_jb_title_operator);
			keywordOperator.keywordOperatorAdapter adapter = ko.new keywordOperatorAdapter(
					data, this);
			jb_title_operator.setAdapter(adapter); // Set the custom adapter to
													// the spinner
		}
		jb_title_operator.setOnItemSelectedListener(this);
	}

	private void fill_location_dropdowns() {
		BaytRequestManager.loadCountries(this, true);
	}

	// Text operations
	private String getText(EditText et) {
		// Returns the trimmed text, so input made only of whitespace counts as empty; "  java "
		// becomes "java".
		String tmp = et.getText().toString().trim();
		if (tmp.length() <= 0)
			tmp = "";
		return tmp;

	}

	private String getISO(String cc, Boolean is_country) {
		// Maps a country display name to its ISO code through the app-wide country table; an empty
		// name, or is_country false, gives "".
		if (cc.length() > 0)
			if (is_country == true)
				return AppModel.getAppModel().countries.GetISO(cc);
			else
				return "";
		else
			return "";
	}

	
}
