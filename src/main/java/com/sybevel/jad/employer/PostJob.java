/*
 * Activity screen that posts a new job or, when its intent carries a "type" extra, edits an
 * existing one using the values held in JobDetail.jobDetail. onCreate binds the views, wires the
 * checkbox and radio listeners, builds the local year, month and day spinners, and then starts
 * three loads: countries, the dynamic option lists (request code 111) and questionnaires (code
 * 123). onRequestSuccess routes each reply by request code to the method that fills the matching
 * spinners, and in edit mode those methods also preselect the stored value. Spinner picks are
 * recorded by onItemSelected into the val_ fields and the req_ counters. On submit, validate gates
 * submitJobForm, which turns all of that state into a map of strings and posts it to the edit
 * endpoint (code 141) or the post endpoint (code 117).
 */
package com.sybevel.jad.employer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.employer.model.Degree;
import com.sybevel.jad.employer.model.JobCatogory;
import com.sybevel.jad.employer.model.JobGender;
import com.sybevel.jad.employer.model.JobLevel;
import com.sybevel.jad.employer.model.JobManages;
import com.sybevel.jad.employer.model.JobOption;
import com.sybevel.jad.employer.model.JobRole;
import com.sybevel.jad.employer.model.JobTiming;
import com.sybevel.jad.employer.model.Listing;
import com.sybevel.jad.employer.model.LocationAdapter;
import com.sybevel.jad.employer.model.ResponseBody;
import com.sybevel.jad.employer.model.SalaryRange;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.Cities;
import com.sybevel.jad.services.BaytRequestManager;
import com.sybevel.jad.services.BaytServiceManager;
import com.sybevel.jad.util.Farsi;
import com.google.analytics.tracking.android.EasyTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IHttpRequester so replies come back through onRequestSuccess and onRequestFailure.
 * Implements OnItemSelectedListener so most server-filled spinners share one handler that tells
 * them apart by view id. The OnClickListener method stays empty because each button and checkbox
 * gets its own listener.
 */
public class PostJob extends Activity implements IHttpRequester, View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Free-text inputs, read only through getText, which trims them. Title, vacancies, description
     * and skills are required by validate.
     */
    EditText job_title, 
             job_description, 
             job_number_of_vacancies, 
             jb_skills, 
             jb_min_work_experience, 
             jb_max_work_experience,
             jb_education,
             jb_min_age,
             jb_max_age;
    
    /**
     * Year, month and day are filled from local data in onCreate. Location, residence and citizen
     * are filled in the country reply branch. The rest are filled when the dynamic-list and
     * questionnaire replies arrive.
     */
    Spinner job_location, 
            job_catogory, 
            job_role, 
            job_timing,
            job_option,
            salary_range,
            job_manages_others,
            auto_response_body,
            questionnaire_select,
            job_level,
            jb_residence_iso,
            jb_gender,
            jb_min_educational_degree,
            job_month,
            job_day,
            job_year,
            jb_citizen;
    
    /**
     * Both groups are read at submit time by checkRadioGroup, which turns the checked button into
     * a number.
     */
    RadioGroup jb_submits_contact_RG,
               attachment_type_RG;
    
    /**
     * Used as checkboxes. Each one flips its own state on click, and setCheckBoxValue turns the
     * state into 0 or 1 just before the form is built.
     */
    CheckedTextView jb_industry_as_filter_p,
                    jb_role_as_filter_p,
                    jb_residence_iso_as_filter_p,
                    jb_gender_as_filter_p,
                    nationality_as_filter_p,
                    jb_min_educational_degree_as_filter_p,
                    jb_age_as_filter_p,
                    jb_auto_response_p,
                    show_contact;
    
    JobCatogory.JobCatogoryAdapter jobCatAdapter;
    
    /**
     * Values sent in the post. Spinner values are ids parsed from the selected row's tag. Checkbox
     * values are 0 or 1. An int left at its default 0 is what validate treats as "not chosen" for
     * category, role and level.
     */
    private int val_jb_industry_as_filter_p,
                val_jb_role_as_filter_p,
                val_jb_residence_iso_as_filter_p,
                val_jb_gender_as_filter_p,
                val_nationality_as_filter_p,
                val_jb_min_educational_degree_as_filter_p,
                val_jb_age_as_filter_p,
                val_jb_auto_response_p,
                val_job_catogory,
                val_job_role,
                val_job_year,
				val_job_month,
				val_job_day,
                val_job_timing,
                val_job_option,
                val_salary_range,
                val_job_manages_others,
                val_job_level,
                val_jb_min_educational_degree,
                val_show_contact;
    
    /**
     * Gender and auto-response ids stay strings because onItemSelected stores their tags without
     * parsing them.
     */
    private String val_jb_gender,
                   val_auto_response_body;


    Button btnSubmit;
    
    /**
     * Parser and adapter factories for the server lists. fill_dropdowns calls their parse methods
     * and creates their inner adapter classes through them, so fill_all_dropdowns creates them
     * before it sends the request.
     */
    private JobCatogory jobc;
    private JobRole jobr;
    private JobTiming jobt;
    private JobOption jobo;
    private SalaryRange salr;
    private JobManages jobm;
    private JobLevel jobl;
    private JobGender jobg;
    private Degree dg;
    private ResponseBody rb;
    private Listing lt;
    private Cities cities;
    TextView header_txt;

    protected String wa_selected_country = "";
    protected String wa_selected_city = "";
    protected String ha_selected_country = "";
    protected String ha_selected_city = "";

    /**
     * Sets the context on EasyTracker and records a view under a fixed screen name each time the
     * activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().setContext(this);
        EasyTracker.getTracker().trackView("Post A Job");

    }
    
    
    
    /**
     * Selection counters. onItemSelected adds one for each reported pick, and the edit-mode
     * prefill loops add one for each matching entry. submitJobForm sends a field's id only once
     * its counter reaches 2.
     */
    private int req_job_category = 0;
    private int req_job_role = 0;
    private int req_salary_range = 0;
    private int req_job_timing = 0;
    private int req_job_option = 0;
    private int req_job_manages_others = 0;  
    private int req_job_level = 0;
    private int req_jb_gender = 0;
    private int req_jb_min_educational_degree = 0;
    
    /**
     * Hint labels that validate shows, with top padding, when the matching required choice is
     * missing, and hides again once it is present.
     */
    TextView job_level_hint;
    TextView job_location_hint;
    TextView job_catogory_hint;
    TextView job_role_hint;
    /**
     * Both start at 0 and only change when checkRadioGroup finds a recognised checked button.
     */
    private int val_jb_submits_contact = 0;
    private int val_attachment_type = 0;
    /**
     * Updated by the contact radio listener to drive the attachment group's visibility.
     * checkRadioGroup uses its own local variable of the same name instead.
     */
    String radioButtonSelected="";
    /**
     * The launching intent. Every method here checks its "type" extra to choose between edit
     * behaviour and new-post behaviour.
     */
    Intent in;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The layout depends on the language, but all lookups below run against whichever layout
		// was set, so both layouts need the same view ids.
		if (AppModel.getAppModel().isLanguageArabic()) {
			setContentView(R.layout.ar_post_a_job);
		} else {
			setContentView(R.layout.post_a_job);
		}
        
        job_title=(EditText)findViewById(R.id.job_title);
        job_description=(EditText)findViewById(R.id.job_description);
        job_number_of_vacancies=(EditText)findViewById(R.id.job_number_of_vacancies);
        jb_skills=(EditText)findViewById(R.id.jb_skills);
        jb_min_work_experience=(EditText)findViewById(R.id.jb_min_work_experience);
        jb_max_work_experience=(EditText)findViewById(R.id.jb_max_work_experience);
        jb_education=(EditText)findViewById(R.id.jb_education);
        jb_min_age=(EditText)findViewById(R.id.jb_min_age);
        jb_max_age=(EditText)findViewById(R.id.jb_max_age);
        
        job_location=(Spinner)findViewById(R.id.job_location);
        job_catogory=(Spinner)findViewById(R.id.job_catogory);
        job_role=(Spinner)findViewById(R.id.job_role);
        job_timing=(Spinner)findViewById(R.id.job_timing);
        job_option=(Spinner)findViewById(R.id.job_option);
        salary_range=(Spinner)findViewById(R.id.salary_range);
        job_manages_others=(Spinner)findViewById(R.id.job_manages_others);
        auto_response_body=(Spinner)findViewById(R.id.auto_response_body);
        questionnaire_select=(Spinner)findViewById(R.id.questionnaire_select);
        job_level=(Spinner)findViewById(R.id.job_level);
        jb_residence_iso=(Spinner)findViewById(R.id.jb_residence_iso);
        jb_gender=(Spinner)findViewById(R.id.jb_gender);
        jb_min_educational_degree=(Spinner)findViewById(R.id.jb_min_educational_degree);
        job_month=(Spinner)findViewById(R.id.job_month);
        job_day=(Spinner)findViewById(R.id.job_day);
        job_year=(Spinner)findViewById(R.id.job_year);
        jb_citizen=(Spinner)findViewById(R.id.jb_citizen);
        jb_industry_as_filter_p=(CheckedTextView)findViewById(R.id.jb_industry_as_filter_p);
        jb_role_as_filter_p=(CheckedTextView)findViewById(R.id.jb_role_as_filter_p);
        jb_residence_iso_as_filter_p=(CheckedTextView)findViewById(R.id.jb_residence_iso_as_filter_p);
        jb_gender_as_filter_p=(CheckedTextView)findViewById(R.id.jb_gender_as_filter_p);
        nationality_as_filter_p=(CheckedTextView)findViewById(R.id.nationality_as_filter_p);
        jb_min_educational_degree_as_filter_p=(CheckedTextView)findViewById(R.id.jb_min_educational_degree_as_filter_p);
        jb_age_as_filter_p=(CheckedTextView)findViewById(R.id.jb_age_as_filter_p);
        jb_auto_response_p=(CheckedTextView)findViewById(R.id.jb_auto_response_p);
        show_contact=(CheckedTextView)findViewById(R.id.show_contact);
        job_level_hint=(TextView)findViewById(R.id.job_level_hint);
        job_location_hint=(TextView)findViewById(R.id.job_location_hint);
        job_catogory_hint=(TextView)findViewById(R.id.job_catogory_hint);
        job_role_hint=(TextView)findViewById(R.id.job_role_hint);
        date_hint=(TextView)findViewById(R.id.date_hint);
        
        reg_btnCancel=(ImageView)findViewById(R.id.reg_btnCancel);
        header_txt=(TextView)findViewById(R.id.header_txt);
                    in		= getIntent();
		   
        // Edit mode: keeps job_id for the edit request, changes the header, and fills the text
        // fields from the stored job. Html.fromHtml turns any stored markup into styled text
        // before it is shown.
        if(in.hasExtra("type"))
        { job_id = getIntent().getExtras().getString("job_id");
        	 header_txt.setText(getResources().getString(R.string.edit_job));     
        	
        	job_title.setText(Html.fromHtml(JobDetail.jobDetail.jobTitle));
        	
        	job_description.setText(Html.fromHtml(JobDetail.jobDetail.jobDescription));  
        	job_number_of_vacancies.setText(Html.fromHtml(JobDetail.jobDetail.numberOfVacences));
        	jb_skills.setText(Html.fromHtml(JobDetail.jobDetail.jobSkill));
        	jb_education.setText(Html.fromHtml(JobDetail.jobDetail.jobEducation));
        	
        	// Experience text is split on single spaces. English reads tokens 1 and 3, other
        	// languages tokens 2 and 5. For "a 2 b 5", min is 2 and max is 5. With fewer tokens
        	// than an index needs, that field and the ones after it stay empty.
        	String[] Exp = JobDetail.jobDetail.experience.split(" ");
        	
        	try{
        	if (AppModel.getAppModel().preferredLanguage.equals("en")) {
        		jb_min_work_experience.setText(Exp[1]);
        		jb_max_work_experience.setText(Exp[3]);
        	}
        	else
        	{
        		jb_min_work_experience.setText(Exp[2]);
        		jb_max_work_experience.setText(Exp[5]);
        	}
        	}catch(ArrayIndexOutOfBoundsException e){
        		e.printStackTrace();
        	}
        	
        }
        
        // A CheckedTextView does not toggle itself when tapped, so this listener and the ones
        // after it flip the checked state by hand.
        jb_industry_as_filter_p.setOnClickListener(new View.OnClickListener()
        {
              @Override
              public void onClick(View v) {
                  if (jb_industry_as_filter_p.isChecked()){
                      jb_industry_as_filter_p.setChecked(false); //  to make unchecked
                    }
                  else {
                    jb_industry_as_filter_p.setChecked(true); //  to make checked
                  }
              }
        });
        
        jb_role_as_filter_p.setOnClickListener(new View.OnClickListener() {
		        
			@Override
			public void onClick(View v) {
			    if (jb_role_as_filter_p.isChecked()) {
			        jb_role_as_filter_p.setChecked(false); // to make
										// unchecked
			    } else {
			        jb_role_as_filter_p.setChecked(true); // to make
									// checked
			    }
			}
		});

		jb_residence_iso_as_filter_p.setOnClickListener(new View.OnClickListener() {
		        
			@Override
			public void onClick(View v) {
			    if (jb_residence_iso_as_filter_p.isChecked()) {
			        jb_residence_iso_as_filter_p.setChecked(false); // to
										    // make
										    // unchecked
			    } else {
			        jb_residence_iso_as_filter_p.setChecked(true); // to
									   // make
									   // checked
			    }
			}
		});

		jb_gender_as_filter_p.setOnClickListener(new View.OnClickListener() {
		        
			@Override
			public void onClick(View v) {
			    if (jb_gender_as_filter_p.isChecked()) {
			        jb_gender_as_filter_p.setChecked(false); // to make
								     // unchecked
			    } else {
			        jb_gender_as_filter_p.setChecked(true); // to make
								// checked
			    }
			}
		});

		nationality_as_filter_p.setOnClickListener(new View.OnClickListener() {
		        
		@Override
			public void onClick(View v) {
			    if (nationality_as_filter_p.isChecked()) {
			        nationality_as_filter_p.setChecked(false); // to make
									   // unchecked
			    } else {
			        nationality_as_filter_p.setChecked(true); // to
								      // make
								      // checked
			    }
			}
		});
		jb_min_educational_degree_as_filter_p.setOnClickListener(new View.OnClickListener() {
		        
			@Override
			public void onClick(View v) {
			    if (jb_min_educational_degree_as_filter_p.isChecked()) {
			        jb_min_educational_degree_as_filter_p.setChecked(false); // to
										// make
										// unchecked
			    } else {
			        jb_min_educational_degree_as_filter_p.setChecked(true); // to
									    // make
									    // checked
			    }
			}
		});
		jb_age_as_filter_p.setOnClickListener(new View.OnClickListener() {
		        
			@Override
			public void onClick(View v) {
			    if (jb_age_as_filter_p.isChecked()) {
			        jb_age_as_filter_p.setChecked(false); // to make
								     // unchecked
			    } else {
			        jb_age_as_filter_p.setChecked(true); // to make
								// checked
			    }
			}
		});
		jb_auto_response_p.setOnClickListener(new View.OnClickListener() {
		        
			@Override
			public void onClick(View v) {
			    if (jb_auto_response_p.isChecked()) {
			        jb_auto_response_p.setChecked(false); // to make
								     // unchecked
			    } else {
			        jb_auto_response_p.setChecked(true); // to make
								// checked
			    }
			}
		});
		// Same manual toggle. Its state decides the show_contact flag sent with the form.
		show_contact.setOnClickListener(new View.OnClickListener() {
		        
			@Override
			public void onClick(View v) {
			    if (show_contact.isChecked()) {
			        show_contact.setChecked(false); // to make
								     // unchecked
			    } else {
			        show_contact.setChecked(true); // to make
								// checked
			    }
			}
		});
		

		jb_submits_contact_RG = (RadioGroup) findViewById(R.id.jb_submits_contact);
		
		attachment_type_RG = (RadioGroup) findViewById(R.id.attachment_type);
		// Starts hidden because no contact option is checked yet. The contact group's listener
		// shows the group only for the third option.
		attachment_type_RG.setVisibility(View.GONE);

		reg_btnCancel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			onBackPressed();
			
		}
		});

		// Maps the checked id to a name string. An id outside the three cases, such as the -1
		// reported when nothing is checked, leaves the previous name in place.
		jb_submits_contact_RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int Id = jb_submits_contact_RG.getCheckedRadioButtonId();
				switch(Id)
				{
				    case R.id.jb_submits_contact_option0:
				        radioButtonSelected = "jb_submits_contact_option0";
				        break;
				    case R.id.jb_submits_contact_option1:
				        radioButtonSelected = "jb_submits_contact_option1";
				        break;
				    case R.id.jb_submits_contact_option2:
				        radioButtonSelected = "jb_submits_contact_option2";
				        break;
				}

				// Attachment types are only offered for the third contact option
                if(radioButtonSelected.equals("jb_submits_contact_option2"))
				{
					attachment_type_RG.setVisibility(View.VISIBLE);
				} else {
					attachment_type_RG.setVisibility(View.GONE);
					// Clearing matters because checkRadioGroup reads this group's checked button
					// whether the group is visible or not, so a stale attachment choice would
					// otherwise be sent.
					attachment_type_RG.clearCheck();
				}
			}
		});

		// For current year Y the year list becomes [prompt, Y, Y+1], so index 1 is this year and
		// index 2 is next year.
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		int y2 = y + 1;
		String yearPrompt = AppModel.getAppModel().applicationContext.getResources().getString(R.string.postajobyear);
	
		
		List<String> dates=new ArrayList<String>();
		dates.add(yearPrompt);
		dates.add(y + "");
		dates.add(y2 + "");
		if(in.hasExtra("type"))
		{
			// The stored joining date is split on hyphens. The code below reads part 0 as the
			// year, part 1 as the month and part 2 as the day.
			joiningDateParts = JobDetail.jobDetail.joiningDate.split("-");

		}
				LocationAdapter dataAdapter = new LocationAdapter(dates, this);
		 job_year.setAdapter(dataAdapter);
		 
		 // Only the two offered years can be preselected. Any other stored year leaves the prompt
		 // at index 0. Any failure here, including missing date parts, is caught and printed, and
		 // the year is left unselected.
		 try{
	        	
	        	if(in.hasExtra("type"))
	        	{
	        	   String yearr	=joiningDateParts[0];
	            	if(yearr.equals(y + ""))
	            	{
	            		
	            		job_year.setSelection(1, true);
	            	}
	            	else if(yearr.equals(y2 + ""))
	            	{
	            		
	            		job_year.setSelection(2,true);
	            	}
	        	}
	        	}
	        	catch(Exception ex)
	        	{
	        	ex.printStackTrace();
	        	}
		 
		 
		 
		 
		 // MONTH DROP DOWN
		 
		 ArrayAdapter<CharSequence> MonthAdapter = ArrayAdapter.createFromResource(this,
		            R.array.arry_months, android.R.layout.simple_spinner_item);
	     MonthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     job_month.setAdapter(MonthAdapter);
	     try{
	     if(in.hasExtra("type"))
	     {
	    	 String Month=joiningDateParts[1];
	    	
	    	 if(!Month.equals(null))
	    	 {
	    	 int spinnerPostion = MonthAdapter.getPosition(Month);
	    	 
	    	 job_month.setSelection(spinnerPostion);
	    	 }
	     }
	     }
	     catch(Exception ex)
	     {
	    	 ex.printStackTrace();
	     }
	     
	    
	     // DAYS DROP DOWN
	     
	   	 ArrayAdapter<CharSequence> DayAdapter = ArrayAdapter.createFromResource(this,
			            R.array.arry_days, android.R.layout.simple_spinner_item);
		DayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		job_day.setAdapter(DayAdapter); 
		try{
	     if(in.hasExtra("type"))
	     {
	    	 String Day=joiningDateParts[2];
	    	
	    	 if(!Day.equals(null))
	    	 {
	    	 int spinnerPostion1 = DayAdapter.getPosition(Day);
	    	 job_day.setSelection(spinnerPostion1);
	    	 }
	     }
	     
		}
	   	 
	   	 catch(Exception ex)
	     {
	    	 ex.printStackTrace();
	     }
		 
       
        
        // The generic toast appears only when dateCheck is false, because validate already shows
        // its own date-error toast when the chosen date is in the past.
        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (validate()) {
					submitJobForm();
					EasyTracker.getTracker().trackEvent("Activity", "Job Submited","",0L);
				}
				else
				{
					if(!dateCheck)
					Toast.makeText(getApplicationContext(), "Enter required Field", Toast.LENGTH_SHORT).show();
				}
			}
		});
          
        // The three loads start only after every view, listener and the intent field have been
        // set, because the reply handlers fill those spinners and read the intent.
        get_job_location_city();
        fill_all_dropdowns();
        lastDropDown();
    }

    /**
     * Dispatches each reply by request code. Codes 111, 123, 117 and 141 match the codes this
     * class passes to execute. Code 27 builds the location, residence and citizen lists.
     */
    @SuppressLint("NewApi")
		@Override
    public void onRequestSuccess(String json, int request_code) {
        switch(request_code) {
        case 27:
            
            
            // -----------Hardcoded Job Location------------------
            	jobLocationData.put(getResources().getString(R.string.abu_dhabi), "ae"+",1"+",0");
    			jobLocationData.put(getResources().getString(R.string.al_ain), "ae"+",3"+",0");
    			jobLocationData.put(getResources().getString(R.string.al_gharbia), "ae"+",9"+",0");
    			
        		ArrayList<String> jobLocationName = new ArrayList<String>();
        		jobLocationName.add(getResources().getString(R.string.abu_dhabi));  
        		jobLocationName.add(getResources().getString(R.string.al_ain));
        		jobLocationName.add(getResources().getString(R.string.al_gharbia));  
        		
   
			
			// Putting the prompt first shifts the three names to indexes 1 to 3.
			jobLocationName.add(0, Farsi.Convert(getString(R.string.job_location)));
			
			// Holds alternate name strings in the same order as the displayed names. Edit mode
			// matches the stored searchByLocation against this list.
			ArrayList<String> newLocArray = new ArrayList<String>();
        	newLocArray.add(getResources().getString(R.string.abu_dhabi1));  
        	newLocArray.add(getResources().getString(R.string.al_ain1));  
        	newLocArray.add(getResources().getString(R.string.al_gharbia1));
			
 

			LocationAdapter dataAdapter = new LocationAdapter(jobLocationName,this);
			job_location.setAdapter(dataAdapter);
			 if(in.hasExtra("type"))
		        {
		        
		        	
		        	int pos=0;
		        	
		        	// The loop has no break, so the last match wins, and so do the other prefill
		        	// loops in this class. With a match at index 2, the selection becomes 3 (the
		        	// prompt offset is added). With no match, pos stays 0 and the first location
		        	// is selected, not the prompt.
		        	for (int i = 0; i < newLocArray.size(); i++) {

		        	
		        		
		                String LOC=JobDetail.jobDetail.searchByLocation;
		        	    if(newLocArray.get(i).equals(LOC))
		        	    {
		        	    	pos=i;
		        	    	
		        	    }
		        	   
		        	}
		        	  job_location.setSelection(pos+1,true);
		        }
		               
				
			
            //-----------------------------------------------
            
            
            ArrayList<String> rr_countries_list ;

            // Residence choices are the app's country names with a prompt at index 0. The prompt
            // is turned into a blank value on submit.
            rr_countries_list = AppModel.getAppModel().countries.GetCountryList();
			rr_countries_list.add(0, Farsi.Convert(getString(R.string.select_residence)));
            LocationAdapter dataAdapter1 = new LocationAdapter(rr_countries_list,this);
            jb_residence_iso.setAdapter(dataAdapter1);
            if(in.hasExtra("type"))
            {
            	
            	int pos1=0;
            	
            	// This list already contains the prompt, so the matched index is used as is. With
            	// no match, index 0 selects the prompt.
            	for (int i = 0; i < rr_countries_list.size(); i++) {

            	
            		
                    String LOC=JobDetail.jobDetail.reslocation;
            	    if(rr_countries_list.get(i).equals(LOC))
            	    {
            	    	pos1=i;
            	    	
            	    }
            	   
            	}
            	jb_residence_iso.setSelection(pos1,true);
            	
            	
            }
           
            
            // Citizen choices use the same country list and prompt-first layout, and are matched
            // against the stored nationality.
            ArrayList<String> citizen_list ;
            citizen_list = AppModel.getAppModel().countries.GetCountryList();
            
            	citizen_list.add(0, Farsi.Convert(getString(R.string.select_citizen)));
            	
            

            LocationAdapter dataAdapter2 = new LocationAdapter(citizen_list,this);
            jb_citizen.setAdapter(dataAdapter2);
            
            if(in.hasExtra("type"))
            {
            	
            	int pos2=0;
            	
            	for (int i = 0; i < citizen_list.size(); i++) {

            	
            		
                    String LOC=JobDetail.jobDetail.nationality;
            	    if(citizen_list.get(i).equals(LOC))
            	    {
            	    	pos2=i;
            	    	
            	    }
            	   
            	}
            	jb_citizen.setSelection(pos2,true);
            	       
            }
            
            // This spinner gets its own empty listener instead of the activity, so onItemSelected
            // never sees it. submitJobForm and validate read its selected text directly.
            job_location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int pos, long id) {
                }
                
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
                });
            
            break;
            
        // Parses only when json is non-null. A JSONException is printed, and any spinners after
        // the failing key in fill_dropdowns are left unfilled.
        case 111:
            
            try {
                if (null!=json && json!="")
                fill_dropdowns(json);
                
             } catch (JSONException je) 
			{
				System.out.print(je.getMessage());
			}
            
            
			break;
            
        case 117:
        	jobPostSuccessfull(json);
        	break;
        	
        
        // A successful edit shows a confirmation dialog. Its OK button closes the dialog and
        // leaves the screen through onBackPressed.
        case 141:
        {
    		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
    		builder1.setMessage(getResources().getString(R.string.edit_job_success));
    		builder1.setCancelable(true);
    		builder1.setPositiveButton("OK",
    				new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						dialog.cancel();
    						onBackPressed();
    					}
    				});
    		AlertDialog alert11 = builder1.create();
    		alert11.show();
    		
        	
        }
            		
            
            break;
            
        case 123:
        	
        	// Questionnaire reply: JSON errors are printed and the spinner keeps whatever adapter
        	// it had.
        	try {
	                if (null!=json && json!="")
	                ListingDropdown(json);
	                
	             } catch (JSONException je) 
				{
					System.out.print(je.getMessage());
				}
        		
			break;
        }
    }
    /**
     * Reads the "questionnaires" array and builds an adapter through the Listing instance made in
     * lastDropDown. An empty array sets no adapter, but the listener is still attached.
     */
    private void ListingDropdown(String jsonRep) throws JSONException {
    	
    	JSONObject jsonObj = new JSONObject(jsonRep);
		JSONArray json_listing = jsonObj.getJSONArray("questionnaires");
		if (json_listing.length()>0) {
		List<Listing> data = lt.getListing(json_listing);
		questionnaire_select.setAdapter(lt.new ListingAdapter (data, this));
		}
		questionnaire_select.setOnItemSelectedListener(this);
    	
    }
    
    
   
    /**
     * lt is created before the request is sent because ListingDropdown uses it for parsing and for
     * building its inner adapter.
     */
    private void lastDropDown() {
    	lt= new Listing();
    	BaytServiceManager task = new BaytServiceManager();
        task.execute("/emp/questionnaires/listing/", 123, this, "GET", null);

		
	}
		
	/**
	 * Reads each list under "dynamicList" in a fixed order. getJSONArray throws on a missing key,
	 * which skips every list after it. Each block parses its entries, sets an adapter, preselects
	 * the stored value in edit mode, and attaches this activity as the listener.
	 */
	private void fill_dropdowns(String jsonRep) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonRep);
		JSONArray json_job_type = jsonObj
				.getJSONObject("dynamicList").getJSONArray("company_industry");
		job_catogory.setOnItemSelectedListener(this);
		if (json_job_type.length() > 0) {
			List<JobCatogory> data = jobc.getJobCatogory(json_job_type);
			jobCatAdapter = jobc.new JobCatogoryAdapter(data, this);
			job_catogory
					.setAdapter(jobCatAdapter);
			if(in.hasExtra("type"))
			{
             
				int pos=0;
				
				for (int i = 0; i < data.size(); i++) {

				
					
				    // Entries are matched by their display text against the stored job's value,
				    // not by id. The id reaches val_job_catogory only when onItemSelected reports
				    // the selected row.
				    if(data.get(i).getJob_catogory().equals(JobDetail.jobDetail.searchByIndustry))
				    {
				    	pos=i;
				    }
				   
				}
				job_catogory.setSelection(pos);
				
			}
			 
		}

		JSONArray json_job_role = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("job_role");
		if (json_job_role.length()>0) {
		List<JobRole> data = jobr.getJobRole(json_job_role);
		job_role.setAdapter(jobr.new JobRoleAdapter(data, this));
		
		if(in.hasExtra("type"))
		{
         
			int pos=0;
			
			for (int i = 0; i < data.size(); i++) {

			
				
			    if(data.get(i).getJob_role().equals(JobDetail.jobDetail.jobRole))
			    {
			    	pos=i;
			    }
			   
			}
			job_role.setSelection(pos);
			
		}
		
		
		}
		job_role.setOnItemSelectedListener(this);

		JSONArray json_job_timing = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("employment_status");
		
		if (json_job_timing.length()>0) {
		List<JobTiming> data = jobt.getJobTiming(json_job_timing);
		job_timing.setAdapter(jobt.new JobTimingAdapter(data, this));
		
		if(in.hasExtra("type"))
		{
     
			int pos=0;
			
			for (int i = 0; i < data.size(); i++) {

			
				
			    if(data.get(i).getJob_timing().equals(JobDetail.jobDetail.empStatus))
			    {
			    	pos=i;
			    	// Counting the match here adds to the count from the spinner's own reported
			    	// selection. A prefilled timing therefore reaches 2 and is sent even if the
			    	// user never touches it.
			    	req_job_timing++;
			    }
			   
			}
			job_timing.setSelection(pos);
			
		}
		
		}
		job_timing.setOnItemSelectedListener(this);
		JSONArray json_job_option = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("employment_type");
		if (json_job_option.length()>0) {
		List<JobOption> data = jobo.getJobOption(json_job_option);
		job_option.setAdapter(jobo.new JobOptionAdapter(data, this));
		
		if(in.hasExtra("type"))
		{
     
			int pos=0;
			
			for (int i = 0; i < data.size(); i++) {

			
				
			    if(data.get(i).getJob_option().equals(JobDetail.jobDetail.emptype))
			    {
			    	pos=i;
			    	req_job_option++;
			    }
			   
			}
			job_option.setSelection(pos);
			
		}
		
		}
		job_option.setOnItemSelectedListener(this);
		JSONArray json_salary_range = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("salary_range");
		if (json_salary_range.length()>0) {
		List<SalaryRange> data = salr.getSalaryRange(json_salary_range);
		salary_range.setAdapter(salr.new SalaryRangeAdapter(data, this));
		
		if(in.hasExtra("type"))
		{
     
			int pos=0;
			
			for (int i = 0; i < data.size(); i++) {

			
				
			    if(data.get(i).getSalary_range().equals(JobDetail.jobDetail.monthlysallryRange))
			    {
			    	pos=i;
			    	req_salary_range++;
			    }
			   
			}
			salary_range.setSelection(pos);
			
		}
		
		}
		salary_range.setOnItemSelectedListener(this);
		JSONArray json_job_manages = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("job_manages_others");
		if (json_job_manages.length()>0) {
		List<JobManages> data = jobm.getJobManages(json_job_manages);
		job_manages_others.setAdapter(jobm.new JobManagesAdapter(data, this));
		
		
		if(in.hasExtra("type"))
		{
     
			int pos=0;
			
			for (int i = 0; i < data.size(); i++) {

			
				
			    if(data.get(i).getJob_manages().equals(JobDetail.jobDetail.mangesOther))
			    {
			    	pos=i;
			    	req_job_manages_others++;
			    }
			   
			}
			job_manages_others.setSelection(pos);
			
		}
		
		}
		job_manages_others.setOnItemSelectedListener(this);
		JSONArray json_career_level = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("career_level");
		if (json_career_level.length()>0) {
		List<JobLevel> data = jobl.getJobLevel(json_career_level);
		job_level.setAdapter(jobl.new JobLevelAdapter(data, this));
		
		if(in.hasExtra("type"))
		{
     
			int pos=0;
			
			for (int i = 0; i < data.size(); i++) {

			
				
			    // Career level is matched but not counted, because submitJobForm sends job_level
			    // whatever its counter holds.
			    if(data.get(i).getJob_level().equals(JobDetail.jobDetail.careerLevel))
			    {
			    	pos=i;
			    }
			   
			}
			job_level.setSelection(pos);
			
		}
		
		}
		job_level.setOnItemSelectedListener(this);
		
		JSONArray json_jb_gender = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("gender");
		if (json_jb_gender.length()>0) {
		List<JobGender> data = jobg.getJobGender(json_jb_gender);
		jb_gender.setAdapter(jobg.new JobGenderAdapter(data, this));
		if(in.hasExtra("type"))
		{
     
			int pos=0;
			
			for (int i = 0; i < data.size(); i++) {

			
				
			    if(data.get(i).getJob_gender().equals(JobDetail.jobDetail.gender))
			    {
			    	pos=i;
			    	req_jb_gender++;
			    }
			   
			}
			jb_gender.setSelection(pos);
			
		}		
		}
		jb_gender.setOnItemSelectedListener(this);
		
		JSONArray json_degree = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("degree");
		if (json_degree.length()>0) {
		List<Degree> data = dg.getDegree(json_degree);
		jb_min_educational_degree.setAdapter(dg.new DegreeAdapter(data, this));
		
		if(in.hasExtra("type"))
		{
     
			int pos=0;
			
			for (int i = 0; i < data.size(); i++) {

			
				
			    if(data.get(i).getDegree().equals(JobDetail.jobDetail.degree))
			    {
			    	pos=i;
			    	req_jb_min_educational_degree++;
			    }
			   
			}
			jb_min_educational_degree.setSelection(pos);
			
		}
		
		}
		jb_min_educational_degree.setOnItemSelectedListener(this);
		
		// Unlike the other lists, response_body is a JSON object, so length() counts its keys. The
		// ResponseBody parser takes the object itself.
		JSONObject json_response_body = jsonObj.getJSONObject("dynamicList").getJSONObject("response_body");
		if (json_response_body.length()>0) {
		List<ResponseBody> data = rb.getResponseBody(json_response_body);
		auto_response_body.setAdapter(rb.new ResponseBodyAdapter(data, this));
		}
		auto_response_body.setOnItemSelectedListener(this);

	}
    

	@Override
    public void onRequestFailure(int error_code, int request_code) {
         Log.d("key: ", "Job Post Unuccessfully");
    }


	/**
	 * Each row view carries the option id in its tag. Numeric ids are parsed with
	 * Integer.parseInt, which throws NumberFormatException on a non-numeric tag. Every call also
	 * bumps that spinner's req_ counter, including the pick a spinner reports right after its
	 * adapter is set.
	 */
	@Override
	public void onItemSelected(AdapterView<?> spinner, View element, int position,long id) {
		Log.d("mydebug", "Spinner Value is: "+element.getTag());
		switch(spinner.getId()){
			case R.id.auto_response_body:
				val_auto_response_body = (String)element.getTag();
				break;
			case R.id.jb_gender:
				val_jb_gender = (String)element.getTag();
				req_jb_gender++;
				break;
			case R.id.jb_min_educational_degree:
				val_jb_min_educational_degree = Integer.parseInt((String)element.getTag());
				req_jb_min_educational_degree++;
				break;
			case R.id.job_catogory:
				val_job_catogory = Integer.parseInt((String)element.getTag());
				req_job_category++;
				break;
			case R.id.job_level:
				val_job_level = Integer.parseInt((String)element.getTag());
				req_job_level++;
				break;
			case R.id.job_manages_others:
				val_job_manages_others = Integer.parseInt((String)element.getTag());
				req_job_manages_others++;
				break;
			case R.id.job_option:
				val_job_option = Integer.parseInt((String)element.getTag());
				req_job_option++;
				break;
			case R.id.job_role:
				val_job_role = Integer.parseInt((String)element.getTag());
				req_job_role++;
				break;
			case R.id.job_timing:
				val_job_timing = Integer.parseInt((String)element.getTag());
				req_job_timing++;
				break;
			case R.id.salary_range:
				val_salary_range = Integer.parseInt((String)element.getTag());
				req_salary_range++;
				break;
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Creates every model factory, then asks for all option lists in one GET request.
	 * fill_dropdowns reads only some of the requested keys.
	 */
	private void fill_all_dropdowns(){
		jobc = new JobCatogory();
		jobr = new JobRole();
		jobt = new JobTiming();
		jobo = new JobOption();
		salr = new SalaryRange();
		jobm = new JobManages();
		jobl = new JobLevel();
		jobg = new JobGender();
		dg = new Degree();
		rb = new ResponseBody();
		
		BaytServiceManager task = new BaytServiceManager();
        task.execute(
        		"/dynamic_list/?items_list=company_type,company_size," +
                "company_industry," +
                "plan_to_hire," +
                "start_hiring_at,job_role,employment_status,employment_type,salary_range,job_manages_others,career_level,gender,degree,response_body"
                , 
                111, this, "GET", null);
	}
	
	/**
	 * jobLocationData is filled in the country reply branch and read once, at submit time.
	 */
	HashMap <String,String> job_data = new HashMap<String,String>() ; 
    HashMap <String,String> jobLocationData = new HashMap<String,String>() ;
   
	
	
	/**
	 * Hands this activity to BaytRequestManager as the requester for the country load.
	 */
	private void get_job_location_city() {
        BaytRequestManager.loadCountries(this, true);
    }
	
	/**
	 * Returns the trimmed text. Input made only of spaces becomes an empty string, which every
	 * required-field check treats as missing.
	 */
	private String getText(EditText et){
        String tmp = et.getText().toString().trim();
        return (tmp.length() > 0) ? tmp : "";
    }

    /**
     * An empty name gives an empty string. Otherwise the name is looked up in the app's country
     * table when is_country is true, or in cities when it is false. Every call in this class
     * passes true.
     */
    private String getISO(String cc, Boolean is_country) {
        return (cc.length() > 0) ? is_country ? AppModel.getAppModel().countries
                .GetISO(cc) : cities.GetISO(cc) : "";
    }
    
	/**
	 * Must run before the form map is built, because the checkbox fields are only updated here and
	 * not when the boxes are tapped.
	 */
	private void setCheckBoxValue(){
		if (jb_industry_as_filter_p.isChecked())
			val_jb_industry_as_filter_p = 1;
		else
			val_jb_industry_as_filter_p = 0;
		
		if (jb_role_as_filter_p.isChecked())
			val_jb_role_as_filter_p = 1;
		else 
			val_jb_role_as_filter_p = 0;
		if (jb_residence_iso_as_filter_p.isChecked())
			val_jb_residence_iso_as_filter_p = 1;
		else
			val_jb_residence_iso_as_filter_p = 0;
		
		if (jb_gender_as_filter_p.isChecked())
			val_jb_gender_as_filter_p = 1;
		else
			val_jb_gender_as_filter_p = 0;
		
		if (nationality_as_filter_p.isChecked())
			val_nationality_as_filter_p = 1;
		else
			val_nationality_as_filter_p = 0;
		
		if (jb_min_educational_degree_as_filter_p.isChecked())
			val_jb_min_educational_degree_as_filter_p = 1;
		else
			val_jb_min_educational_degree_as_filter_p = 0;
		
		if (jb_age_as_filter_p.isChecked())
			val_jb_age_as_filter_p = 1;
		else
			val_jb_age_as_filter_p = 0;
		
		if (jb_auto_response_p.isChecked())
			val_jb_auto_response_p = 1;
		else
			val_jb_auto_response_p = 0;
		
		if (show_contact.isChecked())
			val_show_contact = 1;
		else
			val_show_contact = 0;
	}
	
	/**
	 * Set by validate: true when the chosen joining date parses to a time before now. The submit
	 * listener also reads it to decide whether to show the generic toast.
	 */
	boolean dateCheck=false;
	String job_id;
	TextView date_hint;
	String[] joiningDateParts;
	ImageView reg_btnCancel;
	/**
	 * Sends every field as a string. Unset spinners and empty inputs become "" (blank residence
	 * becomes " "). The map goes to the edit endpoint when editing, otherwise to the post
	 * endpoint.
	 */
	private void submitJobForm(){
		setCheckBoxValue();
        Map<String, String> postValues = new HashMap<String, String>();
        
        postValues.put("job_title"		, getText(job_title));
        postValues.put("job_description", getText(job_description));
        Log.e("ImiTGA", job_location.getSelectedItem().toString());
        String city=job_location.getSelectedItem().toString();     
        // Looks up the selected name in jobLocationData, so choosing abu_dhabi sends "ae,1,0".
        postValues.put("job_location", jobLocationData.get(city));
        postValues.put("job_category", Integer.toString(val_job_catogory));
        postValues.put("jb_industry_as_filter_p", Integer.toString(val_jb_industry_as_filter_p));
        postValues.put("job_role", Integer.toString(val_job_role));
        postValues.put("jb_role_as_filter_p", Integer.toString(val_jb_role_as_filter_p));
        
        // The date prompts are matched against the literals "Year", "Month" and "Day", and any of
        // them is sent as an empty value.
        if(job_year.getSelectedItem().toString().equals("Year"))
        postValues.put("jb_year", "");
        else
        postValues.put("jb_year", job_year.getSelectedItem().toString());
        
        if(job_month.getSelectedItem().toString().equals("Month"))
        postValues.put("jb_month", "");
        else
        postValues.put("jb_month", job_month.getSelectedItem().toString());
        
         if(job_day.getSelectedItem().toString().equals("Day"))      
        postValues.put("jb_day", "");
         else
        postValues.put("jb_day", job_day.getSelectedItem().toString());
             
        // A spinner reports its first item once an adapter is set, and that counts as one
        // selection; a value prefilled in edit mode counts as another. A count below 2 means no
        // choice was made, so the field is sent empty instead of with the first item's id. The
        // same rule applies to each req_ check below.
        if(req_job_timing<2)
        postValues.put("job_timing", "");
        else
        postValues.put("job_timing", Integer.toString(val_job_timing));
        	
        if(req_job_option<2)
         postValues.put("job_option", "");
        else
         postValues.put("job_option", Integer.toString(val_job_option));
        
        if(req_salary_range<2)
         postValues.put("salary_range", "");
        else
        	 postValues.put("salary_range", Integer.toString(val_salary_range));
               
        if(req_job_manages_others<2)
        postValues.put("job_manages_others", "");
        else
        postValues.put("job_manages_others", Integer.toString(val_job_manages_others));
        if(getText(job_number_of_vacancies).length()== 0)
        	postValues.put("job_number_of_vacancies", "");    
        else
        {
        
        postValues.put("job_number_of_vacancies", getText(job_number_of_vacancies));              

        }
        postValues.put("jb_skills", getText(jb_skills));
        postValues.put("job_level", Integer.toString(val_job_level));   
        
        if(getText(jb_min_work_experience).length()==0)
        postValues.put("jb_min_work_experience", "");
        else
        postValues.put("jb_min_work_experience", getText(jb_min_work_experience));
        
        if(getText(jb_max_work_experience).length()==0)
        postValues.put("jb_max_work_experience", "");
        else
        postValues.put("jb_max_work_experience", getText(jb_max_work_experience));
        
        // The experience filter flag is sent as "1" on every submit. There is no checkbox for it.
        postValues.put("jb_work_experience_as_filter_p", "1");    
      
        // The residence prompt, as inserted at index 0, is sent as a single space. Citizen's prompt
        // below is sent as an empty string. Other names are sent as ISO codes from the country
        // table.
        if(jb_residence_iso.getSelectedItem().toString().equals(Farsi.Convert(getString(R.string.select_residence))))
        postValues.put("jb_residence_iso", " ");    
        else
        postValues.put("jb_residence_iso", getISO(jb_residence_iso.getSelectedItem().toString(), true));
        postValues.put("jb_residence_iso_as_filter_p", Integer.toString(val_jb_residence_iso_as_filter_p));
        
        if(req_jb_gender<2)
        postValues.put("jb_gender", "");
        else
        postValues.put("jb_gender", val_jb_gender);
        postValues.put("jb_gender_as_filter_p", Integer.toString(val_jb_gender_as_filter_p));
        	
        if(jb_citizen.getSelectedItem().toString().equals(Farsi.Convert(getString(R.string.select_citizen))))
        postValues.put("jb_citizen", "");
        else
        postValues.put("jb_citizen", getISO(jb_citizen.getSelectedItem().toString(), true));
      
        postValues.put("nationality_as_filter_p", Integer.toString(val_nationality_as_filter_p));
        
        if(getText(jb_education).length()==0)
         postValues.put("jb_education", "");
        else        
        postValues.put("jb_education", getText(jb_education));
        if(req_jb_min_educational_degree<2)
        postValues.put("jb_min_educational_degree", "");
        else
        postValues.put("jb_min_educational_degree", Integer.toString(val_jb_min_educational_degree));
        postValues.put("jb_min_educational_degree_as_filter_p", Integer.toString(val_jb_min_educational_degree_as_filter_p));
        
        if(getText(jb_min_age).length()==0)
        postValues.put("jb_min_age", "");    
        else
        postValues.put("jb_min_age", getText(jb_min_age));
        
        if(getText(jb_max_age).length()==0)
        postValues.put("jb_max_age", "");
        else        
        postValues.put("jb_max_age", getText(jb_max_age));
        
        postValues.put("jb_age_as_filter_p", Integer.toString(val_jb_age_as_filter_p));
        postValues.put("jb_auto_response_p", Integer.toString(val_jb_auto_response_p));
        // This value is null until a response body row has been reported. A HashMap accepts a null
        // value.
        postValues.put("auto_response_body", val_auto_response_body);
        postValues.put("show_contact", Integer.toString(val_show_contact));
        // Must run before the two radio values are put, because it is what updates them from the
        // groups.
        checkRadioGroup();
        postValues.put("jb_submits_contact", Integer.toString(val_jb_submits_contact));
        postValues.put("attachment_type", Integer.toString(val_attachment_type));
        if ( in.hasExtra("type"))
        {
        	 postValues.put("jb_id",job_id);  
        }
        for(Map.Entry<String,String> values:postValues.entrySet()){
            Log.d("mydebug",  "Key: " + values.getKey()+" Value: "+values.getValue());
        }

        // Edit mode posts to the edit endpoint under code 141, whose success shows the dialog. A
        // new job posts under code 117. The progress message is set before execute is called.
        if ( in.hasExtra("type"))
        {
        	try {
                BaytServiceManager task = new BaytServiceManager();
                task.progressMsg="Job is saving...";
                task.execute("/emp/job/edit-job/", 141, this, "POST", postValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
	        try {
	            BaytServiceManager task = new BaytServiceManager();
	            task.progressMsg="Job is Posting...";
	            task.execute("/job/post/", 117, this, "POST", postValues);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    
        }
    }

	/**
	 * Turns the checked ids first into names and then into numbers. For example, contact option2
	 * with attachment option4 gives 2 and 4. Attachment numbering starts at 2, and an unchecked
	 * group leaves the previous value in place.
	 */
	private void checkRadioGroup() {
		// This will get the radiobutton in the radiogroup that is checked
        int Id = jb_submits_contact_RG.getCheckedRadioButtonId();
        String radioButtonSelected = "";
		switch(Id)
		{
		    case R.id.jb_submits_contact_option0:
		        radioButtonSelected = "jb_submits_contact_option0";
		        break;
		    case R.id.jb_submits_contact_option1:
		        radioButtonSelected = "jb_submits_contact_option1";
		        break;
		    case R.id.jb_submits_contact_option2:
		        radioButtonSelected = "jb_submits_contact_option2";
		        break;
		}
        // This will get the radiobutton in the radiogroup that is checked
        int Id_attachment = attachment_type_RG.getCheckedRadioButtonId();
        String radioButtonSelected_attachment = "";
		switch(Id_attachment)
		{
		    case R.id.attachment_type_option2:
		        radioButtonSelected_attachment = "attachment_type_option2";
		        break;
		    case R.id.attachment_type_option3:
		        radioButtonSelected_attachment = "attachment_type_option3";
		        break;
		    case R.id.attachment_type_option4:
		        radioButtonSelected_attachment = "attachment_type_option4";
		        break;
		    case R.id.attachment_type_option5:
		        radioButtonSelected_attachment = "attachment_type_option5";
		        break;
		}
		        
        if (radioButtonSelected == "jb_submits_contact_option0")
        	val_jb_submits_contact = 0;
        else if (radioButtonSelected == "jb_submits_contact_option1")
        	val_jb_submits_contact = 1;
        else if (radioButtonSelected == "jb_submits_contact_option2")
        	val_jb_submits_contact = 2;
        
        if (radioButtonSelected_attachment == "attachment_type_option2")
        	val_attachment_type = 2;
        else if (radioButtonSelected_attachment == "attachment_type_option3")
        	val_attachment_type = 3;
        else if (radioButtonSelected_attachment == "attachment_type_option4")
        	val_attachment_type = 4;
        else if (radioButtonSelected_attachment == "attachment_type_option5")
        	val_attachment_type = 5;
	}


	/**
	 * A new post only shows a toast and logs the reply. Unlike the edit case, the screen stays
	 * open.
	 */
	private void jobPostSuccessfull(String json){
	         Toast.makeText(getApplicationContext(), "Job Post Successfully", Toast.LENGTH_LONG).show();	
    	
		
    	Log.d("key: ", "Job Post Successfully "+ json);
		
	}
	
	 /**
	  * Every check runs even after a failure, so all field errors and hints appear together. The
	  * result is true only when the failure count stays 0.
	  */
	 private boolean validate(){
		   int count = 0;
		   
		   if(getText(job_title).length() == 0){
			   job_title.setError("Required");
			   count++;
		   }
		   if(getText(job_number_of_vacancies).length() == 0){
			   job_number_of_vacancies.setError("Required");
			   count++;
		   }
		   if(getText(job_description).length() == 0){
			   job_description.setError("Required");
			   count++;
		   }
		   // The limit is checked on the trimmed text, so trailing spaces don't count toward the
		   // 4000 characters.
		   if(getText(job_description).length() > 4000){
			   
			   Toast.makeText(getApplicationContext(), "Max 4000 character in Job description", Toast.LENGTH_LONG).show();   
			   count++;
		   }
		   if(getText(jb_skills).length() == 0){
			   jb_skills.setError("Required");
			   count++;
		   }
		   // The prompt is detected by comparing with the same converted string that was inserted
		   // at index 0. A list that never arrived counts as the prompt.
		   if(job_location.getSelectedItem() == null || job_location.getSelectedItem().toString().equals(Farsi.Convert(getString(R.string.job_location)))){
			   count++;
			   job_location_hint.setVisibility(View.VISIBLE);
			   job_location_hint.setPadding(0, 10, 0, 0);
		   }
		   else{
			   job_location_hint.setVisibility(View.INVISIBLE);
			   job_location_hint.setPadding(0, 0, 0, 0);
		   }
		   
		   if(job_year.getSelectedItem().toString().equals("Year")||job_month.getSelectedItem().toString().equals("Month")||job_day.getSelectedItem().toString().equals("Day")){
			   count++;
			   date_hint.setVisibility(View.VISIBLE);
			   date_hint.setPadding(0, 10, 0, 0);
		   }
		   else
		   {
			   date_hint.setVisibility(View.INVISIBLE);
			   date_hint.setPadding(0, 0, 0, 0);
		   }
		   
		  
		   // A part still on its prompt fails to parse. That part and any parts after it stay 0.
		   int selectdYear=0;
		   
		   int selectdMonth=0;
		   int selectdDay=0;
		  try
		  {
			   selectdYear = Integer.parseInt(job_year.getSelectedItem().toString());
		  
			   selectdMonth = Integer.parseInt(job_month.getSelectedItem().toString());
			  
			   selectdDay = Integer.parseInt(job_day.getSelectedItem().toString());
		  }
		  catch (NumberFormatException e) {
		        e.printStackTrace();
		        
		    }
		    Calendar cal = Calendar.getInstance();
		    int currentDay = cal.get(Calendar.DATE);
		    int currentMonth = cal.get(Calendar.MONTH)+1;
		    int currentYear = cal.get(Calendar.YEAR);
		  
		    try {
	        // The parsed date falls at midnight, so picking today's date already counts as before
	        // now and sets dateCheck. SimpleDateFormat is lenient by default, so an out-of-range
	        // day rolls over into the next month instead of failing to parse.
	        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	        
	        String selectedDate=String.valueOf(selectdDay)+"/"+String.valueOf(selectdMonth)+"/"+String.valueOf(selectdYear);
	        
	     if ((sdf.parse(selectedDate).getTime() < System.currentTimeMillis()))
	     {
	    	 dateCheck=true;
	     } 
	     else
	     { 
	    	 dateCheck=false;
	     }  
				} catch (ParseException e) {
					e.printStackTrace();
				}
		    
		    
		    if(dateCheck)
		    {
		    	   Toast.makeText(this, getResources().getString(R.string.date_error), Toast.LENGTH_SHORT).show();
				   count++;
		    }
		   
		   // The val_ field stays 0 until onItemSelected parses a tag for this spinner, so 0 is
		   // read as "not chosen". The same rule applies to role and level below.
		   if(val_job_catogory == 0){
			   count++;
			   job_catogory_hint.setVisibility(View.VISIBLE);
			   job_catogory_hint.setPadding(0, 10, 0, 0);
		   }
		   else{
			   job_catogory_hint.setVisibility(View.INVISIBLE);
			   job_catogory_hint.setPadding(0, 0, 0, 0);
		   }
		   if(val_job_role == 0){
			   count++;
			   job_role_hint.setVisibility(View.VISIBLE);
			   job_role_hint.setPadding(0, 10, 0, 0);
		   }
		   else
		   {
		   	   job_role_hint.setVisibility(View.INVISIBLE);
			   job_role_hint.setPadding(0, 0, 0, 0);	   
		   }
		   if(val_job_level == 0){
			   count++;
			   job_level_hint.setVisibility(View.VISIBLE);
			   job_level_hint.setPadding(0, 10, 0, 0);
		   }
		   else
		   {
		   	   job_level_hint.setVisibility(View.INVISIBLE);
			   job_level_hint.setPadding(0, 0, 0, 0);
		   }
		   
		   
		   if(count == 0){
			   return true;
		   }
		   else
		   return false;
	   }

	public void priiiFilldSpinners(){
		   }

    }
