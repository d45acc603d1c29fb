package com.sybevel.jad.screens;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.analytics.tracking.android.EasyTracker;
import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.CVItems;
import com.sybevel.jad.services.BaytServiceManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * First step of creating a new CV, opened from MyCVs and its add-CV menu: the seeker's phone, visa
 * status, career level and target job. The lists come from the backend's CV items (code 43, kept
 * in CVItems for the process). A valid form creates the CV (code 44) and reopens MyCVs with extra
 * "new cv created"; an invalid one shows every ERROR_CV_* message that applies.
 */
public class CVAddPersonalInfo extends CustomActivity implements IHttpRequester, View.OnClickListener {

	private EditText dialingCode;
	private EditText mobile;
	private EditText targetJobTitle;
	private Spinner visaStatus;
	private Spinner careerLevel;
	private Spinner targetLocation;

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Create CV");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		depthLevel = 2;
		super.onCreate(savedInstanceState);
		if (AppModel.getAppModel().isLanguageEnglish()) {
			setContentView(R.layout.cv_add_personal_info);
		}
		else {
			setContentView(R.layout.ar_cv_add_personal_info);
		}
		AppModel.fix_language(screen_title, getString(R.string.add_personal_info), tf);

		dialingCode = (EditText) findViewById(R.id.cv_per_dialing_code);
		mobile = (EditText) findViewById(R.id.cv_per_mobile);
		targetJobTitle = (EditText) findViewById(R.id.cv_target_job_title);
		visaStatus = (Spinner) findViewById(R.id.cv_per_visa);
		careerLevel = (Spinner) findViewById(R.id.cv_career_level);
		targetLocation = (Spinner) findViewById(R.id.cv_target_job_location);
		findViewById(R.id.cv_submit).setOnClickListener(this);
		findViewById(R.id.cv_cancel).setOnClickListener(this);

		// The lists show their prompts at once and are filled when the CV items are known.
		fillLists();
		if (!CVItems.getInstance().hasLoaded()) {
			BaytServiceManager task = new BaytServiceManager();
			task.execute("/cv/items/", 43, this, "GET", null);
		}
	}

	/** Each list starts with its prompt, which counts as nothing chosen. */
	private void fillLists() {
		CVItems items = CVItems.getInstance();
		setList(visaStatus, getString(R.string.select_visa_status), items.GetVisaStatus());
		setList(careerLevel, getString(R.string.cv_career_level), items.GetCareerLevels());
		setList(targetLocation, getString(R.string.cv_target_job_location), items.GetTargetJobLocations());
	}

	private void setList(Spinner spinner, String prompt, ArrayList<String> names) {
		ArrayList<String> shown = names == null ? new ArrayList<String>() : names;
		shown.add(0, prompt);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, shown);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cv_cancel) {
			finish();
		}
		else if (v.getId() == R.id.cv_submit) {
			ArrayList<String> errors = validate();
			if (errors.isEmpty()) {
				createCV();
			}
			else {
				StringBuilder message = new StringBuilder();
				for (String error : errors) {
					message.append(message.length() > 0 ? "\n" : "").append(error);
				}
				new AlertDialog.Builder(this).setMessage(message.toString())
						.setPositiveButton(getString(R.string.txt_ok), null).show();
			}
		}
	}

	/** The messages of every field that is missing or malformed, in the form's order. */
	private ArrayList<String> validate() {
		ArrayList<String> errors = new ArrayList<String>();
		if (!dialingCode.getText().toString().trim().matches("\\+?\\d{1,4}")) {
			errors.add(getString(R.string.ERROR_CV_COUNTRY_CODE));
		}
		if (!mobile.getText().toString().trim().matches("\\d{6,12}")) {
			errors.add(getString(R.string.ERROR_CV_MOBILE_NUMBER));
		}
		if (visaStatus.getSelectedItemPosition() <= 0) {
			errors.add(getString(R.string.ERROR_CV_VISA_STATUS));
		}
		if (careerLevel.getSelectedItemPosition() <= 0) {
			errors.add(getString(R.string.ERROR_CV_CAREER_LEVEL));
		}
		if (targetJobTitle.getText().toString().trim().length() == 0) {
			errors.add(getString(R.string.ERROR_CV_TARGET_JOB_TITLE));
		}
		if (targetLocation.getSelectedItemPosition() <= 0) {
			errors.add(getString(R.string.ERROR_CV_TARGET_JOB_LOCATION));
		}
		return errors;
	}

	/** Posts the form with the lists' codes for the chosen names. */
	private void createCV() {
		CVItems items = CVItems.getInstance();
		HashMap<String, String> post = new HashMap<String, String>();
		post.put("country_code", dialingCode.getText().toString().trim());
		post.put("mobile", mobile.getText().toString().trim());
		post.put("visa_status", items.visaObject.GetValue((String) visaStatus.getSelectedItem()));
		post.put("career_level", items.careerLevelObject.GetValue((String) careerLevel.getSelectedItem()));
		post.put("target_job_title", targetJobTitle.getText().toString().trim());
		post.put("target_job_location",
				items.targetLocationObject.GetValue((String) targetLocation.getSelectedItem()));

		BaytServiceManager task = new BaytServiceManager();
		task.progressMsg = "Creating CV...";
		task.execute("/cv/create/", 44, this, "POST", post);
	}

	@Override
	public void onRequestSuccess(String json, int request_code) {
		switch (request_code) {
		case 43:
			fillLists();
			break;
		case 44:
			EasyTracker.getTracker().trackEvent("Activity", "CV Created", "", 0L);
			Intent i = new Intent(this, MyCVs.class);
			i.putExtra("new cv created", true);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		}
	}

	/** A refused CV has had its reason shown by BaytServiceManager; the form stays as filled. */
	@Override
	public void onRequestFailure(int error_code, int request_code) {
	}
}
