/*
 * Lists the user's CVs from the shared AppModel.myCVs list, loading from cache and then from the
 * server. Each server reply comes back through onRequestSuccess, which acts on its request code.
 * In the normal mode, request code 5, tapping a row opens a menu to refresh, view or make the CV
 * default. In the pick mode, request code 17, tapping a row returns that CV's id to the caller.
 * Uploads go through a lazily built folder browser and CVUploadService. selectedCVId and
 * selectedCVView are set when a row is tapped and are read later by the menu actions and replies,
 * so a row tap must come before them.
 */
package com.sybevel.jad.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.CVs;
import com.sybevel.jad.services.BaytRequestManager;
import com.sybevel.jad.services.BaytServiceManager;
import com.sybevel.jad.services.CVUploadService;
import com.sybevel.jad.util.Farsi;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MyCVs extends Activity implements
		IHttpRequester,
		FolderLayout.IFolderItemListener,
		View.OnClickListener {
	/**
	 * Id of the CV whose row menu was opened last; the menu actions and the email dialog read it.
	 */
	private int selectedCVId;
	/**
	 * The default 5 means the normal list mode; an intent extra can replace it, and it also picks
	 * the row-click behaviour in onClick.
	 */
	private int request_code = 5;

	/**
	 * Not reassigned anywhere in this class, so every request sent here passes null as its body.
	 */
	private String postData = null;
	private String request_url;
	/**
	 * Row tapped last; a request 21 reply writes the new date into it and then clears it.
	 */
	private View selectedCVView;
	private ListView myCVsListView;
	private PopupWindow popup;
	private Typeface tf;
	/**
	 * Full path of the file picked in the browser; it is built in OnFileClicked and read when the
	 * upload is confirmed.
	 */
	private String fileLocation = "";
	private AlertDialog sendEmailDialog;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout depends on the language, so the whole screen is rebuilt rather than adjusted.
		updateView();
	}

	/**
	 * Applies the saved language (default "en"), picks the English or Arabic layout, then fills
	 * the list from memory or cache and starts a server load.
	 */
	private void updateView() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		AppModel.getAppModel().preferredLanguage = prefs.getString(
				"preferredLanguage",
				"en");

		Locale locale = new Locale(AppModel.getAppModel().preferredLanguage);
		// The locale is set before setContentView so the inflated layout and getString calls
		// resolve in that language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources()
				.updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());

		if (AppModel.getAppModel().isLanguageEnglish()) {
			setContentView(R.layout.mycv_list);
		}
		else {
			setContentView(R.layout.ar_mycv_list);
		}

		TextView screen_title = (TextView) findViewById(R.id.cv_title);
		tf = Farsi.GetFarsiFont(this);
		String screenTitle = getString(R.string.my_cv);
		AppModel.fix_language(screen_title, screenTitle, tf);

		myCVsListView = (ListView) findViewById(R.id.cv_list);

		Intent i = getIntent();
		// With no extra, the current value stays (5 on first creation).
		if (i.hasExtra("request_code")) {
			request_code = i.getIntExtra("request_code", 5);

		}

		// 17: screen opened to pick a CV for a job application
		if (request_code == 17) {
			findViewById(R.id.mycv_upload).setVisibility(View.GONE);
			findViewById(R.id.mycv_backtoHomeBtn).setVisibility(View.GONE);

			findViewById(R.id.mycv_back).setVisibility(View.VISIBLE);
			String cvSelectMsg = Farsi
					.Convert(getString(R.string.msg_cvSelectForJob));
			Toast.makeText(getBaseContext(), cvSelectMsg, Toast.LENGTH_LONG)
					.show();
		}

		// If the list can already be shown from memory, the server reload runs without a progress
		// indicator.
		boolean showProgress = true;
		if (AppModel.getAppModel().myCVs.size() <= 0) {
			// Called only when the shared list is empty; the check below then shows whatever the
			// list holds afterwards.
			AppModel.getAppModel().getCacheObject(this, request_code);
		}

		if (AppModel.getAppModel().myCVs != null &&
				AppModel.getAppModel().myCVs.size() > 0) {
			MyCvsAdapter adapter = new MyCVs.MyCvsAdapter(this,
					android.R.layout.simple_list_item_1, AppModel
							.getAppModel().myCVs);
			myCVsListView.setAdapter(adapter);
			showProgress = false;
		}

		// Runs on every updateView, configuration changes included.
		BaytRequestManager.loadCVs(this, showProgress);

		// setContentView created fresh views, so the listeners must be attached again each time.
		findViewById(R.id.mycv_upload).setOnClickListener(this);
		findViewById(R.id.mycv_back).setOnClickListener(this);
		findViewById(R.id.mycv_backtoHomeBtn).setOnClickListener(this);
		findViewById(R.id.create_first_cv).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("My CVs");
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		updateView();
		// Shown only in onCreate, so a configuration change does not show the dialog again.
		if (getIntent().hasExtra("new cv created")) {
			String msg = getString(R.string.MSG_CV_CREATE_SUCCESS);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setPositiveButton(getString(R.string.txt_ok), null);
			builder.show();
		}
	}

	@Override
	public void onRequestSuccess(String jsonRep, int request_code) {
		System.out.println("MyCVs JSON result " + jsonRep);
		switch (request_code) {
		// A non-empty list is shown and written back to the cache; an empty one shows the "create
		// your first CV" layout.
		case 5:
			if (AppModel.getAppModel().myCVs != null &&
					AppModel.getAppModel().myCVs.size() > 0) {
				findViewById(R.id.cv_empty_layout).setVisibility(View.GONE);
				findViewById(R.id.cv_list).setVisibility(View.VISIBLE);
				MyCvsAdapter adapter = new MyCVs.MyCvsAdapter(this,
						android.R.layout.simple_list_item_1, AppModel
								.getAppModel().myCVs);
				myCVsListView.setAdapter(adapter);
				AppModel.getAppModel().setCacheObject(this, request_code);
			}
			else {
				TextView msg = (TextView) findViewById(R.id.diplayMessage);
				findViewById(R.id.cv_empty_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.cv_list).setVisibility(View.GONE);
				AppModel.fix_language(msg, getString(R.string.msg_youHaveNotCreatedAnyCv),
						tf);
				AppModel.fix_language((TextView) findViewById(R.id.create_first_cv),
						getString(R.string.msg_createNewCV),
						tf);
			}
			break;
		case 15:
			// After a set-default reply, reload the list quietly so the tick moves to the new
			// default.
			BaytRequestManager.loadCVs(this, false);
			break;
		case 16:
			if (sendEmailDialog.isShowing()) {
				sendEmailDialog.dismiss();
			}
			Toast.makeText(getBaseContext(), "Email Sent Successfully", Toast.LENGTH_LONG).show();
			break;
		case 21:
			// Refresh CV
			EasyTracker.getTracker().trackEvent("Activity",
					"CV Refreshed", "", 0L);
			// A refresh reply stamps the tapped row with today's date in yyyy-MM-dd form, without
			// reloading the list.
			TextView cvLastmodifiedTV = (TextView) selectedCVView
					.findViewById(R.id.last_modified);
			String currentDateTimeString = DateFormat.format("yyyy-MM-dd", new Date())
					.toString();
			cvLastmodifiedTV.setText(currentDateTimeString);
			selectedCVView = null;
			break;
		}
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
	}

	/**
	 * Created on first use by CvAddMenuListener choice 0 and kept for later uses.
	 */
	FolderLayout localFolders;

	@Override
	public void OnCannotFileRead(File file) {
		new AlertDialog.Builder(this).setIcon(R.drawable.icon)
				.setTitle("[" + file.getName() + "] folder can't be read!")
				.setPositiveButton(
						"OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();

	}

	@Override
	public void OnFileClicked(File file) {
		// Joins the browser's current folder and the file name; for example, "/sdcard/docs" and
		// "cv.pdf" give "/sdcard/docs/cv.pdf".
		fileLocation = localFolders.getCurrentPath() + "/" + file.getName();
		AlertDialog.Builder confirm = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle("Upload CV? [" + file.getName() + "]");
		confirm.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		confirm.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The upload starts only on OK and reads the path stored above.
				CVUploadService task = new CVUploadService(fileLocation);
				task.execute(MyCVs.this);
			}
		});
		confirm.show();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mycv_back) {
			// In pick mode, back leaves the screen; otherwise it closes the folder browser and
			// brings back the list and upload button.
			if (request_code == 17) {
				super.onBackPressed();
			}
			else {
				findViewById(R.id.mycv_back).setVisibility(View.GONE);
				findViewById(R.id.mycv_upload).setVisibility(View.VISIBLE);
				findViewById(R.id.cv_list).setVisibility(View.VISIBLE);
				findViewById(R.id.localfolders).setVisibility(View.GONE);
				if (getIntent().hasExtra("CV_UPLOADED")) {
					int count = getIntent().getExtras().getInt("CV_UPLOADED");
					if (count > 0) {
						// Removing the extra makes the reload happen once, not on every later back
						// press.
						getIntent().removeExtra("CV_UPLOADED");
						BaytRequestManager.loadCVs(this, true);
					}
				}
			}
		}
		else if (v.getId() == R.id.mycv_upload) {
			// Same five-CV cap as CvAddMenuListener choice 1.
			if (AppModel.getAppModel().myCVs.size() >= 5) {
				Toast.makeText(getBaseContext(), getString(R.string.err_cv_max_cv_reached), Toast.LENGTH_LONG).show();
			}
			else {
				HashMap<Integer, String> addMenu = new HashMap<Integer, String>();
				addMenu.put(0, "Upload a CV file");
				addMenu.put(1, getString(R.string.msg_createNewCV));
				addMenu.put(2, getString(R.string.cvMenu_cancel));
				// The second argument is the index of the cancel entry, as with cancelBtnIndex
				// below.
				CustomMenu.show(this, 2, addMenu, new CvAddMenuListener(this));
			}
		}
		else if (v.getId() == R.id.mycv_backtoHomeBtn) {
			Intent i = new Intent(this, Home.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else if (v.getId() == R.id.create_first_cv) {
			Uri uri = Uri.parse("https://careers.example/en/new-cv/");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		else if (request_code == 5) {
			// The row's tag is its list position, set in getView, and is used here to index the
			// shared list.
			final CVs cvModel = AppModel.getAppModel().myCVs.get((Integer) v.getTag());
			selectedCVId = cvModel.cvID;

			HashMap<Integer, String> menuItems = new HashMap<Integer, String>();
			menuItems.put(0, getString(R.string.cvMenu_refreshCv));
			menuItems.put(1, getString(R.string.cvMenu_viewCv));
			// A non-default CV gets a "make default" entry at 2 and cancel moves to 3; a default
			// CV gets an empty entry at 2 and cancel stays at 2.
			int cancelBtnIndex = 2;
			if (!cvModel.isDefault) {

				menuItems.put(2, getString(R.string.cvMenu_makeDefault));

				cancelBtnIndex++;
			}
			else {
				menuItems.put(2, "");
			}
			menuItems.put(3, getString(R.string.cvMenu_cancel));

			selectedCVView = v;
			CustomMenu.show(this, cancelBtnIndex, menuItems, new CustomMenu.OnMenuItemSelectedListener() {

				@Override
				public void MenuItemSelectedEvent(Integer selection) {
					switch (selection) {
					case 0:
						RefreshCV(selectedCVId);
						break;
					case 1:
						Intent viewCv = new Intent(MyCVs.this, ViewCV.class);
						viewCv.putExtra("cvID", selectedCVId);
						startActivity(viewCv);
						break;
					case 2:
						BaytServiceManager task = new BaytServiceManager();
						// For CV id 42 this gives "/cv/setdefault/42/", and the reply arrives as
						// request code 15.
						request_url = "/cv/setdefault/" + selectedCVId + "/";
						task.showProgress = false;
						Toast.makeText(getBaseContext(), "Marking CV as primary...", Toast.LENGTH_LONG).show();
						task.execute(request_url,
								15,
								MyCVs.this,
								"GET",
								postData);

						EasyTracker.getTracker().trackEvent("Activity",
								"CV Made Default", "", 0L);
						break;
					case 3:
						CustomMenu.hide();
						break;
					default:
						CustomMenu.hide();
					}

				}
			});

		}
		else {
			// Pick mode: return the tapped CV's id to the caller, through the parent activity when
			// this screen is embedded in one.
			final CVs cvModel = AppModel.getAppModel().myCVs.get((Integer) v.getTag());
			Intent data = new Intent();
			data.putExtra("selectedCVid", cvModel.cvID);
			if (getParent() == null) {
				setResult(RESULT_OK, data);
			}
			else {
				getParent().setResult(RESULT_OK, data);
			}

			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Closes any open CustomMenu before the default back handling runs.
		CustomMenu.hide();
		super.onBackPressed();
	}

	/**
	 * The dialog is kept in sendEmailDialog so the request 16 reply and the Cancel button can
	 * dismiss it.
	 */
	private void showEmailPopup() {
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle(Farsi.Convert(getString(R.string.cvMenu_emailCv)));
		helpBuilder.setMessage("Please enter email address");
		final EditText input = new EditText(this);
		input.setSingleLine();
		input.setText("");
		helpBuilder.setView(input);
		helpBuilder.setPositiveButton("Send",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						BaytServiceManager task = new BaytServiceManager();
						request_url = "/cv/sendmail";
						request_url +="?cvID=" + selectedCVId;
						request_url +="&email=" + URLEncoder.encode(input.getText().toString());
		           		task.execute(request_url,
								16,
								MyCVs.this,
								"GET",
								postData);
						EasyTracker.getTracker().trackEvent("Activity",
								"CV Emailed", "", 0L);
					}
				});

		helpBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendEmailDialog.dismiss();
					}
				});
		sendEmailDialog = helpBuilder.create();
		sendEmailDialog.show();
	}

	/**
	 * Substitutes the id into the path; for example, 42 gives "/cv/refresh/42/", and the request
	 * 21 reply then updates selectedCVView.
	 */
	public void RefreshCV(int CVId) {
		BaytServiceManager task = new BaytServiceManager();
		String request_url = "/cv/refresh/$cv_id/";
		request_url = request_url.replace("$cv_id",
				String.valueOf(CVId));

		task.progressMsg = "Refreshing CV...";
		task.execute(request_url, 21,
				this,
				"GET",
				postData);

	}

	/**
	 * Builds one row per entry of the shared CV list, using the language-specific item layout.
	 */
	class MyCvsAdapter extends ArrayAdapter<CVs> {
		TextView label;


		public MyCvsAdapter(Context context, int textViewResourceId,
				ArrayList<CVs> items) {
			super(context, textViewResourceId, items);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// A recycled row is reused as is; a new one is inflated from the layout that matches
			// the current language.
			if (row == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				if (AppModel.getAppModel().isLanguageEnglish()) {
					row = inflater.inflate(R.layout.mycv_item, null);
				}
				else {
					row = inflater.inflate(R.layout.ar_mycv_item, null);
				}
			}

			// Only the first row is marked selected; a recycled row has its earlier state cleared.
			row.setSelected(position == 0);

			// label is reused for the four fixed caption texts in each row.
			label = (TextView) row.findViewById(R.id.cvlastModifiedText);
			AppModel.fix_language(label,
					getString(R.string.cvlastModified), tf);

			label = (TextView) row.findViewById(R.id.cvApplicationsText);
			AppModel.fix_language(label,
					getString(R.string.cvApplications), tf);

			label = (TextView) row.findViewById(R.id.cvViewsText);
			AppModel.fix_language(label, getString(R.string.cvViews), tf);

			label = (TextView) row.findViewById(R.id.cvSearchesText);
			AppModel.fix_language(label, getString(R.string.cvSearches), tf);

			TextView cvTitleTV = (TextView) row.findViewById(R.id.cv_title);
			TextView cvLastmodifiedTV = (TextView) row
					.findViewById(R.id.last_modified);
			TextView cvViewsTV = (TextView) row.findViewById(R.id.cv_views);
			TextView cvSearchesTV = (TextView) row
					.findViewById(R.id.cv_searches);
			TextView cvAppliedTV = (TextView) row
					.findViewById(R.id.cv_applied_app);
			ImageView defaultCvIV = (ImageView) row.findViewById(R.id.default_tick);
			CVs rowItem = getItem(position);

			AppModel.fix_language(cvTitleTV, rowItem.cvTitle, tf);
			AppModel.fix_language(cvLastmodifiedTV, rowItem.lastUpdated, tf);
			// Counts are shown as the number plus "  Times"; for example, 3 becomes "3  Times".
			AppModel.fix_language(cvViewsTV,
					Integer.toString(rowItem.timesViewed) + "  Times", tf);
			AppModel.fix_language(cvSearchesTV,
					Integer.toString(rowItem.timesSearched) + "  Times", tf);
			AppModel.fix_language(cvAppliedTV,
					Integer.toString(rowItem.numApplications) + "  Times", tf);

			if (rowItem.isDefault) {
				defaultCvIV.setImageResource(R.drawable.tick);
			}
			else {
				// A recycled row may still carry a tick, so it is cleared for a non-default CV.
				defaultCvIV.setImageDrawable(null);
			}

			// The context is cast to a click listener, which is MyCVs when built from this
			// activity; the position tag is what onClick reads back.
			row.setOnClickListener((View.OnClickListener) getContext());
			row.setTag(position);
			return row;
		}
	}
}
