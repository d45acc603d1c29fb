/*
 * Edits an employer's company profile and sends the changes back to the server. onCreate loads an
 * English or Arabic layout, binds the views, and starts two loads: the company size and industry
 * lists (request code 139) and the country list. It then prefills the fields from the
 * "company_data" intent extra. Every server reply goes through onRequestSuccess, which branches on
 * the request code: 139 fills the size and industry spinners, 27 fills the country spinner, and 28
 * fills the city spinner. The selected_* strings hold the prefilled values until those spinners
 * exist, and later hold the user's picks; submit validates, then sends a GET with code 138, whose
 * success closes the screen.
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.employer.model.CompanySize;
import com.sybevel.jad.employer.model.Industry;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.Cities;
import com.sybevel.jad.services.BaytRequestManager;
import com.sybevel.jad.services.BaytServiceManager;
import com.sybevel.jad.util.Farsi;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IHttpRequester lets server replies come back through onRequestSuccess. The activity
 * also listens for its own button clicks and for selections on the size and industry spinners.
 */
public class EditCompany extends Activity implements IHttpRequester,
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	EditText mobile_phone_area_code, mobile_phone, fax_area_code, fax_ext, mobile_phone_ext, fax_number;
	LinearLayout city_border;
	EditText city_other;
	Spinner city, country;
	Spinner corp_type, corp_size;
	Button btnSubmit;
	EditText group_name, group_profile, address1, address2, state, code, group_url, group_yt;
	private Cities cities;
	ImageView reg_btnCancel;
	private CompanySize cSize;
	private Industry cIndustry;
	/**
	 * Numeric ids parsed from the tag of the selected spinner row. They stay 0 until a selection
	 * event fires and are sent unchanged in the update URL.
	 */
	private int val_corp_type, val_corp_size;
	/**
	 * The map from the intent. Case 28 also reads its "city" value again to refill the free-text
	 * city when "Other" is picked.
	 */
	HashMap<String, String> data;

	int req_corp_type_hint = 0;
	int req_corp_size_hint = 0;
	
	
	/**
	 * These start as the prefilled values and are used to preselect rows once the spinner adapters
	 * arrive. Country and city are then overwritten by the user's choices.
	 */
	String selected_country,selected_city,selected_comp_indutry,selected_com_size;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(AppModel.getAppModel().isLanguageEnglish()){
			setContentView(R.layout.edit_company);
		} else {
			setContentView(R.layout.ar_edit_company);
		}
		
		
		
		// setUI must run first because everything after it, including setText, uses the view
		// fields it assigns.
		setUI();
		fill_all_dropdowns();
		BaytRequestManager.loadCountries(this, true);
		
		// If the extra or one of the four keys below is missing, toString() throws a
		// NullPointerException. The catch prints it and leaves every later field unfilled.
		try{
		data = (HashMap<String, String>) getIntent().getSerializableExtra("company_data");
		
		
		group_name.setText(data.get("group_name"));
		group_profile.setText(data.get("group_profile"));
		address1.setText(data.get("address1"));
		address2.setText(data.get("address2"));
		state.setText(data.get("state"));
		code.setText(data.get("code"));
		group_url.setText(data.get("group_url"));
		group_yt.setText(data.get("group_yt"));
		
		selected_country = data.get("country").toString().trim();
		selected_city = data.get("city").toString().trim();
		selected_comp_indutry=data.get("corp_type").toString().trim(); 
		selected_com_size=data.get("corp_size").toString().trim();
		
		// Phones are stored as "area-number", so "11-4567890" gives area "11" and number
		// "4567890". A value without "-" gives a one-element array, and index 1 throws. The catch
		// then leaves the rest, including the fax fields, empty. The ext fields are never
		// prefilled.
		try{		
		String[] mob_number = data.get("phone_number").split("-");
		mobile_phone_area_code.setText(mob_number[0]);
		mobile_phone.setText(mob_number[1]);
		
		String[] faxx_number = data.get("fax_number").split("-");
		fax_area_code.setText(faxx_number[0]);
		fax_number.setText(faxx_number[1]);
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	public void setUI(){
		group_name = (EditText) findViewById(R.id.group_name);
		group_profile = (EditText) findViewById(R.id.group_profile);
		address1 = (EditText) findViewById(R.id.address1);
		address2 = (EditText) findViewById(R.id.address2);
		state = (EditText) findViewById(R.id.state);
		code = (EditText) findViewById(R.id.code);
		group_url = (EditText) findViewById(R.id.group_url);
		group_yt = (EditText) findViewById(R.id.group_yt);
		mobile_phone_area_code = (EditText) findViewById(R.id.mobile_phone_area_code);
		mobile_phone = (EditText) findViewById(R.id.mobile_phone);
		mobile_phone_ext = (EditText) findViewById(R.id.mobile_phone_ext);
		fax_area_code = (EditText) findViewById(R.id.fax_area_code);
		fax_number = (EditText) findViewById(R.id.fax_number);
		fax_ext = (EditText) findViewById(R.id.fax_ext);
		city_other = (EditText) findViewById(R.id.city_other);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		country = (Spinner) findViewById(R.id.country);
		city = (Spinner) findViewById(R.id.city);
		city_border = (LinearLayout) findViewById(R.id.city_border);
		corp_type = (Spinner) findViewById(R.id.corp_type);
		corp_size = (Spinner) findViewById(R.id.corp_size);
		reg_btnCancel = (ImageView) findViewById(R.id.reg_btnCancel);
		reg_btnCancel.setOnClickListener(this);
	}
	
	/**
	 * Returns the trimmed text. The length check only maps empty to empty, so the result equals
	 * the trimmed string.
	 */
	private String getText(EditText et){
		String tmp = et.getText().toString().trim();
		if(tmp.length() <= 0){
			tmp = "";
		}
		return tmp;
	}
	
	/**
	 * Checks every field instead of stopping at the first failure, so all missing required fields
	 * show "Required" at once. Required fields are the name, profile, phone area and number, and
	 * fax area and number. Optional fields never fail.
	 */
	private boolean validate(){
		
		int count = 0;
		
		if(getText(group_name).equals("") || getText(group_name).length() == 0){
			group_name.setError("Required");
			count++;
		}
		if(getText(group_profile).equals("") || getText(group_profile).length() == 0){
			group_profile.setError("Required");
			count++;
		}
		
		// A whitespace-only optional field is cleared to empty text.
		if(getText(address1).equals("") || getText(address1).length() == 0){
			address1.setText("");
		}
		if(getText(address2).equals("") || getText(address2).length() == 0){
			address2.setText("");
		}
		
		if(getText(state).equals("") || getText(state).length() == 0){
			state.setText("");
		}
		
		if(getText(code).equals("") || getText(code).length() == 0){
			code.setText("");
		}
		
		if(getText(group_url).equals("") || getText(group_url).length() == 0){
			group_url.setText("");
		}
		
		if(getText(group_yt).equals("") || getText(group_yt).length() == 0){
			group_yt.setText("");
		}
		
		
		
		if(getText(mobile_phone_area_code).equals("") || getText(mobile_phone_area_code).length() == 0){
			mobile_phone_area_code.setError("Required");
			count++;
		}
		
		if(getText(mobile_phone).equals("") || getText(mobile_phone).length() == 0){
			mobile_phone.setError("Required");
			count++;
		}
		
		if(getText(fax_area_code).equals("") || getText(fax_area_code).length() == 0){
			fax_area_code.setError("Required");
			count++;
		}
		if(getText(fax_number).equals("") || getText(fax_number).length() == 0){
			fax_number.setError("Required");
			count++;
		}
		
		
		return count == 0;
	}

	private void updateProfile(){
		if(validate()){
			// Sent as ha_city_input_text whether or not the free-text box is visible.
			String city_text = getText(city_other);
			String country_code = getISO(selected_country, true);
			String city_code = getISO(selected_city, false);
			// getISO gives null when selected_city is null (the no-cities branch sets it so), is not
			// among the cities, or no cities have arrived yet. The city is then sent as the country
			// code followed by ",0,0".
			if(city_code == null){
				city_code = country_code + ",0,0";
			}
			
			// User text is URL-encoded with the one-argument URLEncoder.encode. The country and
			// city codes and the two ints are appended without encoding.
			String url ="/emp/update_company_profile/?group_name=" + URLEncoder.encode(getText(group_name))+
					"&corp_type=" + Integer.toString(val_corp_type) + "&corp_size=" + Integer.toString(val_corp_size) + 
					"&country=" + country_code + "&city=" + city_code + "&ha_city_input_text=" + URLEncoder.encode(city_text) + 
					"&ph_no_area_code=" +URLEncoder.encode(getText(mobile_phone_area_code))+ "&ph_no=" +URLEncoder.encode(getText(mobile_phone)) +
					"&ph_no_ext=" +URLEncoder.encode(getText(mobile_phone_ext)) + "&fax_no_area_code=" +URLEncoder.encode(getText(fax_area_code))+
					"&fax_no=" +URLEncoder.encode(getText(fax_number)) + "&fax_no_ext=" +URLEncoder.encode(getText(fax_ext)) + "&group_profile=" +URLEncoder.encode(getText(group_profile))+
					"&address=" +URLEncoder.encode(getText(address1)) + "&address2=" +URLEncoder.encode(getText(address2)) + "&state=" +URLEncoder.encode(getText(state))+
					"&code=" +URLEncoder.encode(getText(code))+ "&group_url=" +URLEncoder.encode(getText(group_url))+
					"&group_youtube=" +URLEncoder.encode(getText(group_yt));
			
			Log.d("ImiTag", url);
			BaytServiceManager task = new BaytServiceManager();
			// Request code 138 routes the reply to the branch that closes the activity.
			task.execute(url, 138, this, "GET", null);
		}
	}
	
	@Override
	public void onRequestSuccess(String json, int request_code) {
		switch(request_code){
			case 138:
				Log.d("mydebug", "Update response is: " + json);
				// Sets the AppModel flag to false before finish(). The reply body is only logged,
				// not checked.
				AppModel.getAppModel().isUpdateProfile=false;
				finish();
				break;
				
			case 139:
				try {
					if(json != null && json != ""){
						// Parse errors are printed, and the size and industry spinners stay
						// without adapters.
						fill_dropdowns(json);
					}
				} catch (JSONException e) {
					System.out.print(e.getMessage());
				}
				break;
			case 27:
				ArrayList<String> list = AppModel.getAppModel().countries.GetCountryList();
				// The prompt sits at index 0, so position 0 in the listener below means no country
				// and is ignored.
				list.add(0, Farsi.Convert(getString(R.string.select_nationality)));
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,	android.R.layout.simple_spinner_item, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				country.setAdapter(dataAdapter);
		
				if(selected_country != null) {           
			        // getPosition matches names by equals, so the prefilled country must equal a
			        // list entry exactly to be preselected.
			        int spinnerPostion = dataAdapter.getPosition(selected_country);
			        country.setSelection(spinnerPostion);
			    }
		
				country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						// Any real country row stores its name and asks for that country's cities.
						if(pos != 0){
							selected_country=parent.getItemAtPosition(pos).toString();
							BaytRequestManager.getCityForCountry(EditCompany.this, selected_country, true);
						}
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				break;
			case 28:
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray json_arr = jsonObject.getJSONArray("cities");
					// An empty "cities" array switches the form from the city spinner to the
					// free-text city box.
					boolean has_cities = (json_arr.length() != 0);
					if(has_cities){
						city.setVisibility(View.VISIBLE);
						city_border.setVisibility(View.VISIBLE);
						city_other.setVisibility(View.GONE);
						if(json != null && json != ""){
							try {
								JSONObject jsonObj = new JSONObject(json);
								// Cities is rebuilt from the whole reply. getISO reads this field
								// to turn the chosen city name into a code.
								cities = new Cities(jsonObj);
							} catch (JSONException e) {
							}
						}
						
						ArrayList<String> listCities = cities.GetCityList();
						// List layout: prompt at index 0, then the cities, with the "other city"
						// hint appended last.
						listCities.add(0, Farsi.Convert(getString(R.string.select_city))); 
						listCities.add(Farsi.Convert(getString(R.string.other_city_hint)));
						ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, listCities);
						dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						dataAdapter2.notifyDataSetChanged();
						
						city.setAdapter(dataAdapter2);
						
						if(selected_city != null) {           
					        int spinnerPostion = dataAdapter2.getPosition(selected_city);
					        city.setSelection(spinnerPostion);
					    }
					
						
						final String cityVal = data.get("city");
					
						city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								selected_city = parent.getItemAtPosition(position).toString();
								// The free-text box appears only when the row text equals the
								// literal "Other". It is then filled with the original city from
								// the intent data.
								if(selected_city.equals("Other")){
									city_other.setVisibility(View.VISIBLE);
									city_other.setText(cityVal);
								} else {
									city_other.setVisibility(View.GONE);
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
						
					}else{
						// The previous city name moves into the free-text box. selected_city is
						// then nulled so that getISO returns null and updateProfile sends the
						// country code followed by ",0,0".
						city_other.setVisibility(View.VISIBLE);
						city_other.setText(selected_city);
						city.setVisibility(View.GONE);
						city_border.setVisibility(View.GONE);
						selected_city=null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		
		
		}
	}

	/**
	 * Failures are ignored: nothing is shown, and the activity stays open for another submit.
	 */
	@Override
	public void onRequestFailure(int error_code, int request_code) {
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case(R.id.btnSubmit):
				updateProfile();
				break;
			
			case(R.id.reg_btnCancel):
				// Cancel behaves exactly like the back key.
				onBackPressed();
				break;
		}
	}
	
	/**
	 * null returns null, an empty name returns "", and any other name is looked up among countries
	 * or cities. Before a code-28 response has filled cities, a city gives null.
	 */
	private String getISO(String cc, Boolean is_country){
		return (cc != null ? (cc.length() > 0 ? (is_country ? AppModel.getAppModel().countries.GetISO(cc) : cities != null ? cities.GetISO(cc) : null): "") : null);
	}
	
	
	/**
	 * The two model objects must exist before the reply, because fill_dropdowns uses them to parse
	 * the lists and build adapters. The reply comes back under code 139.
	 */
	private void fill_all_dropdowns(){
		cSize = new CompanySize();
		cIndustry = new Industry();
		BaytServiceManager task = new BaytServiceManager();
		task.execute("/dynamic_list/?items_list=company_size,company_industry", 139, this, "GET", null);
	}
	
	/**
	 * Linear search by display name. It returns the first matching position, or -1 when no name
	 * matches.
	 */
	private int getItemPositionByObjectItemSize(String item){   
		int i;
		for(i = 0; i < csAdapter.getCount(); i++){
			String val = ((CompanySize) csAdapter.getItem(i)).getDisplay_name();
			if(val.equals(item))
				return i;
		}
		return -1;  
	}
	/**
	 * Same search as for size, matching on the company_industry field of each Industry row.
	 */
	private int getItemPositionByObjectItemIndustry(String item){   
		int i;
		for(i = 0; i < ciAdabter.getCount(); i++){
			String val = ((Industry) ciAdabter.getItem(i)).getCompany_industry();
			if(val.equals(item))
				return i;
		}
		return -1;  
	}

	
	/**
	 * Both adapters stay null until a 139 reply brings a non-empty list. The preselection guards
	 * below check for that.
	 */
	CompanySize.CompanySizeAdapter csAdapter;
	Industry.CompanyIndustryAdapter ciAdabter;
	private void fill_dropdowns(String jsonRep) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonRep);
		JSONArray json_company_size = jsonObj.getJSONObject("dynamicList").getJSONArray("company_size");
		// An empty size array leaves csAdapter as it was, so no new adapter is set.
		if (json_company_size.length() > 0) {
			List<CompanySize> data = cSize.getCompanySizes(json_company_size); 
			csAdapter = cSize.new CompanySizeAdapter(data, this);
			corp_size.setAdapter(csAdapter);
		}

	
		if(selected_com_size != null && csAdapter != null) {           
	        int spinnerPostion = getItemPositionByObjectItemSize(selected_com_size);
	        corp_size.setSelection(spinnerPostion);
	    }
		// The listener is attached after the preselection; from then on every selection updates
		// val_corp_size.
		corp_size.setOnItemSelectedListener(this);

		// The industry list is read from the same "dynamicList" object as the sizes.
		JSONArray json_company_industry = jsonObj.getJSONObject("dynamicList").getJSONArray("company_industry");
		if (json_company_industry.length() > 0) {
			List<Industry> data = cIndustry.getCompanyIndustry(json_company_industry);
			ciAdabter = cIndustry.new CompanyIndustryAdapter(data, this);
			corp_type.setAdapter(ciAdabter);
		     
		}

		
		if(selected_comp_indutry != null && ciAdabter != null) {           
	        int spinnerPostion = getItemPositionByObjectItemIndustry(selected_comp_indutry);
	        corp_type.setSelection(spinnerPostion);
	    }
		// The same listener serves both spinners; onItemSelected tells them apart by view id.
		corp_type.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View element, int position, long id) {
			Log.d("mydebug", "Spinner Value is: " + element.getTag());
		switch(spinner.getId()){
			case R.id.corp_size:
				// The selected row view's tag is cast to String and parsed as an int. A
				// non-numeric tag throws NumberFormatException.
				val_corp_size = Integer.parseInt((String)element.getTag());
				// Counts selection events on the size spinner; corp_type uses its own counter.
				req_corp_size_hint++;
				break;
			case R.id.corp_type:
				val_corp_type = Integer.parseInt((String)element.getTag());
				req_corp_type_hint++;
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
