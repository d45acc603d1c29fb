/*
 * Shows one job's details and lets the user apply with a CV, share the job, translate it and see
 * social-media friends who work at the hiring company. onCreate reads the job id from the intent
 * and draws a cached Jobs entry from AppModel.jobsCache at once, if there is one. It then asks
 * BaytRequestManager to load the job; replies come back through onRequestSuccess, keyed by request
 * code. Applying either opens a CV picker (request 17) or posts straight away, and applyingForJob
 * blocks repeat taps until a result, a failure or a dialog path clears it. The friends panel keeps
 * its click state in the tag of job_details_friends_layout, which ShowFriends and the social-media
 * callbacks set and onClick reads.
 */
package com.sybevel.jad.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.jad.R;
import com.sybevel.jad.common.AsyncImageLoader;
import com.sybevel.jad.common.BaytConstants;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.common.SocialMedia;
import com.sybevel.jad.common.SocialMedia.SocialMediaEventListener;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.Jobs;
import com.sybevel.jad.model.SocialMediaUser;
import com.sybevel.jad.services.BaytRequestManager;
import com.sybevel.jad.services.BaytServiceManager;
import com.sybevel.jad.services.FacebookServices;
import com.sybevel.jad.services.ImageDownloadService;
import com.sybevel.jad.util.Farsi;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as HTTP reply receiver (IHttpRequester), click handler for most buttons and
 * the popup, and SocialMedia listener, so replies from all three sources reach the same fields.
 */
public class JobDetail extends Activity implements IHttpRequester,
		OnClickListener, SocialMediaEventListener {

	private static final String TAG = "JobDetail";
	/**
	 * Font passed to AppModel.fix_language for every localized label; it is set in onCreate before
	 * any label is written.
	 */
	private Typeface tf;
	ImageButton applyJob, twittershare, facebookshare;
	/**
	 * Set from AppModel.jobsCache in onCreate or in the job-details reply; onResume skips its work
	 * while this is still null.
	 */
	private Jobs jobDetail;
	/**
	 * Read from the "JobId" intent extra, defaulting to 0; the share buttons also use it to build
	 * their text.
	 */
	private int jobId;
	private String request_url = "";
	private TextView jobTitle, jobRegionAndCompany, descriptionHeading;
	TextView education;
	private WebView jobDescription, jobSkils;
	ImageView btn_back_joblist, btn_back_home, btn_whatsapp, btn_msg;
	private ImageView companyImageUrl;
	private SharedPreferences prefs;
	private Button translateJob;

	LinearLayout preferrd_candidates_container, job_detail_container;
	RelativeLayout apply_now_layout;
	String urlToShare;

	private static String response_message = "";
	/**
	 * Guard against overlapping apply attempts: set on the first tap and cleared by the
	 * external-job and already-applied paths, onActivityResult, a successful apply reply or any
	 * request failure.
	 */
	private Boolean applyingForJob = false;

	/**
	 * Flipped by the translate button; together with jobDetail.hasTranslation it decides whether
	 * the description and skills are right-aligned.
	 */
	private boolean isTranslated = false;
	/**
	 * Created by DiplayAddFriendsPopup; onClick and onBackPressed dismiss it before doing anything
	 * else.
	 */
	private PopupWindow popup;

	private final Handler mTwitterHandler = new Handler();
	/**
	 * Shows the static response_message as a long toast when it is posted to mTwitterHandler.
	 */
	final Runnable mUpdateTwitterNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(), response_message, Toast.LENGTH_LONG)
					.show();
		}
	};

	/**
	 * Hides the add button for each network whose profile has already loaded, and shows the popup
	 * only if at least one button is still visible. For example, with Facebook loaded and LinkedIn
	 * not, only the LinkedIn button appears. If both are loaded there is nothing to add, so it
	 * redraws the friends panel and marks it "NONE" instead.
	 */
	private void DiplayAddFriendsPopup() {
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		View popupView = null;
		if (AppModel.getAppModel().isLanguageEnglish()) {
			popupView = inflater.inflate(R.layout.friends_add_from, null);
		} else {
			popupView = inflater.inflate(R.layout.ar_friends_add_from, null);

		}

		if (SocialMedia.getInstance().hasFacebookLoaded()) {
			popupView.findViewById(R.id.friends_add_facebook).setVisibility(
					View.GONE);
		}
		if (SocialMedia.getInstance().hasLinkedinLoaded()) {
			popupView.findViewById(R.id.friends_add_linkedin).setVisibility(
					View.GONE);
		}

		// The popup is not focusable; taps on its buttons go through this activity's onClick.
		popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);

		// Both buttons route to onClick, which closes the popup and then handles
		// friends_add_facebook or friends_add_linkedin.
		popupView.findViewById(R.id.friends_add_facebook).setOnClickListener(
				this);
		popupView.findViewById(R.id.friends_add_linkedin).setOnClickListener(
				this);

		if (popupView.findViewById(R.id.friends_add_facebook).getVisibility() == View.VISIBLE
				|| popupView.findViewById(R.id.friends_add_linkedin)
						.getVisibility() == View.VISIBLE) {
			popup.showAtLocation((View) findViewById(R.id.job_detail_main),
					Gravity.CENTER, 0, 0);
		} else {
			// ShowFriends may set its own tag; the "NONE" set right after it takes precedence.
			ShowFriends();
			findViewById(R.id.job_details_friends_layout)
					.setTag("NONE");

		}
	}

	/**
	 * Marks the friends panel "LOADING" first, so taps made during login get the still-loading
	 * toast. Without a valid session it runs Facebook authorize and loads the profile on
	 * completion. Errors and cancel put the tag back to "ADD" so the user can try again. The
	 * profile result arrives in onSocialMediaAsyncTaskComplete, because this activity is passed as
	 * the listener.
	 */
	private void AddFriendsFromFacebook() {

		findViewById(R.id.job_details_friends_layout)
				.setTag("LOADING");

		if (!AppModel.getAppModel().facebook.isSessionValid()) {
			AppModel
					.getAppModel()
					.facebook
					.authorize(
							this,
							BaytConstants.facebook_permissions,
							new Facebook.DialogListener() {
								@Override
								public void onComplete(Bundle values) {
									SocialMedia.getInstance()
											.LoadProfileFromFacebook(
													JobDetail.this);
								}

								@Override
								public void onFacebookError(
										FacebookError error) {
									Toast.makeText(
											JobDetail.this.getBaseContext(),
											"Facebook Error: "
													+ error.getMessage(),
											Toast.LENGTH_LONG).show();
									findViewById(
											R.id.job_details_friends_layout)
											.setTag("ADD");
								}

								@Override
								public void onError(DialogError e) {
									Toast.makeText(
											JobDetail.this.getBaseContext(),
											"Error: " + e.getMessage(),
											Toast.LENGTH_LONG).show();
									findViewById(
											R.id.job_details_friends_layout)
											.setTag("ADD");
								}

								@Override
								public void onCancel() {
									findViewById(
											R.id.job_details_friends_layout)
											.setTag("ADD");
								}
							});

		} else {
			SocialMedia.getInstance().LoadProfileFromFacebook(this);
		}

	}

	/**
	 * Any tap first closes the friends popup if it is open, then dispatches on the view id.
	 */
	@Override
	public void onClick(View v) {

		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}

		switch (v.getId()) {

		case R.id.twitter_share:
			// Records an analytics event that carries the job title as label and the job id as
			// value.
			EasyTracker.getTracker().trackEvent("Activity", "Job Tweeted",
					jobDetail.jobTitle, (long) jobDetail.jobID);
			// The tweet text is built from title, region and job id. TwitterActivity receives it
			// as "tw_msg", and its reply comes back under request code 46 in onActivityResult.
			String msg = jobDetail.jobTitle + " Jobs in " + jobDetail.region
					+ " | Career Hub http://careers-portal.example/en/job/?xid="
					+ jobDetail.jobID + " via @CareerHubApp";
			Intent ii = new Intent(this, TwitterActivity.class);
			ii.putExtra("tw_msg", msg);
			startActivityForResult(ii, 46);
			break;
		case R.id.share_facebook:
			EasyTracker.getTracker().trackEvent("Activity",
					"Job Post On Wall", jobDetail.jobTitle,
					(long) jobDetail.jobID);
			// Without a valid Facebook session it authorizes first and posts from onComplete;
			// otherwise it posts at once. Both paths run FacebookServices with the same arguments.
			if (!AppModel.getAppModel().facebook.isSessionValid()) {
				AppModel
						.getAppModel()
						.facebook
						.authorize(
								this,
								BaytConstants.facebook_permissions,
								new Facebook.DialogListener() {
									@Override
									public void onComplete(Bundle values) {
										FacebookServices fbService = new FacebookServices();
										fbService.execute(jobDetail,
												JobDetail.this,
												20);
									}

									@Override
									public void onFacebookError(
											FacebookError error) {
										Log.d(TAG, " onFacebookError! "
												+ error.getMessage());
										Toast.makeText(
												JobDetail.this.getBaseContext(),
												"Facebook Error: "
														+ error.getMessage(),
												Toast.LENGTH_LONG).show();
									}

									@Override
									public void onError(DialogError e) {
										Log.d(TAG,
												" onError! " + e.getMessage());
										Toast.makeText(
												JobDetail.this.getBaseContext(),
												"Error: " + e.getMessage(),
												Toast.LENGTH_LONG).show();
									}

									@Override
									public void onCancel() {
										Log.d(TAG, " onCancel! ");
									}
								});
			} else {
				FacebookServices fbService = new FacebookServices();
				fbService.execute(jobDetail, this,
						20);
			}
			break;
		case R.id.jobdetails_backtoHomeBtn:
			Intent i = new Intent(this, Home.class);
			// CLEAR_TOP brings an existing Home to the front and finishes the activities above it,
			// this one included.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		case R.id.jobdetails_back:
			onBackPressed();
			break;
		case R.id.btn_applyjob:

			// Taps are ignored while an earlier apply attempt is still in progress.
			if (!applyingForJob) {
				applyingForJob = true;

				if (!jobDetail.alreadyApplied) {
					// External jobs are applied to on another site: a confirm dialog opens
					// ExternalUrl in a browser on OK. No request follows, so the guard is released
					// at once.
					if (jobDetail.IsExternal) {
						String str = getString(R.string.msg_jobExternalJob);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setMessage("");
						builder.setNegativeButton(
								getString(R.string.txt_Cancel), null);
						builder.setPositiveButton(getString(R.string.txt_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										startActivity(new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(jobDetail.ExternalUrl)));
									}
								});
						// The dialog's message is written after show() through fix_language, so it
						// uses tf like the other localized text.
						AlertDialog alert = builder.show();
						TextView messageText = (TextView) alert
								.findViewById(android.R.id.message);
						AppModel.fix_language(messageText, str, tf);
						applyingForJob = false;

					} else if (AppModel.getAppModel().myCvID == 0) {
						startActivityForResult(new Intent(this, MyCVs.class).putExtra("request_code", 17), 17);
					} else {
						ApplyForJob(AppModel.getAppModel().myCvID);
					}

				} else {
					// An already-applied job only gets a toast, and the guard is released.
					Toast.makeText(this.getBaseContext(),
							getString(R.string.msg_jobAlreadyApplied),
							Toast.LENGTH_LONG).show();
					applyingForJob = false;
				}

			}
			break;
		case R.id.friends_add_facebook:
			AddFriendsFromFacebook();
			break;
		case R.id.friends_add_linkedin:
			SocialMedia.getInstance().LoadProfileFromLinkedin(this);
			break;
		// Dispatches on the panel tag. "ADD" opens the popup, and a friends list opens FriendsList
		// with that list and the company name. "LOADING" and "NONE" only show toasts, and a null
		// tag does nothing.
		case R.id.job_details_friends_layout:

			if (v.getTag() != null && v.getTag().equals("ADD")) {
				DiplayAddFriendsPopup();
			} else if (v.getTag() != null && (v.getTag() instanceof ArrayList)) {

				final Intent intentFriends = new Intent(this, FriendsList.class);
				@SuppressWarnings("unchecked")
				final ArrayList<SocialMediaUser> friendsListData = (ArrayList<SocialMediaUser>) v
						.getTag();
				intentFriends.putExtra("friends_list", friendsListData);
				intentFriends.putExtra("company_name", jobDetail.companyName);
				startActivity(intentFriends);
			} else if (v.getTag() != null && v.getTag().equals("LOADING")) {
				Toast.makeText(this.getBaseContext(),
						"Social media is still loading...", Toast.LENGTH_LONG)
						.show();
			} else if (v.getTag() != null && v.getTag().equals("NONE")) {
				Toast.makeText(this.getBaseContext(),
						"You are already connected to available social media.",
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.description_translate:
			// When the job is already translated, tapping reloads the original with a progress
			// dialog and relabels the button "translate". Otherwise it requests the translation
			// and relabels it "view original". The flag flips afterwards, so the next tap does the
			// reverse.
			String str;
			if (isTranslated) {
				str = getString(R.string.translate);
				BaytRequestManager.loadJob(this, jobDetail.jobID, true);
			} else {
				str = getString(R.string.view_original);
				BaytRequestManager.translateJob(this, jobDetail.jobID);
			}
			isTranslated = !isTranslated;
			AppModel.fix_language(translateJob, str, tf);
			break;
		default:
			break;
		}
	}

	/**
	 * The first back press only closes an open popup; the next one leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Re-applies the saved language each time the screen resumes. If a job is loaded and either
	 * network's profile is in, it recounts friends at the company and redraws the panel only when
	 * the count is above 0. It then checks for cached CVs.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateLangLocale();
		if (jobDetail != null) {

			if (SocialMedia.getInstance().hasFacebookLoaded()
					|| SocialMedia.getInstance().hasLinkedinLoaded()) {

				jobDetail.friendsWorking = SocialMedia.getInstance()
						.GetFriendsCountAtCompany(jobDetail.companyName);

				if (jobDetail.friendsWorking > 0)
					ShowFriends();
			}

			getCV();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Job Details");
	}

	/**
	 * Reads "preferredLanguage" (default "en") into AppModel, makes it the default Locale and
	 * updates the base context's resources, so later getString calls return that language.
	 * onCreate calls it before setContentView so the layout choice follows it.
	 */
	private void updateLangLocale() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		AppModel.getAppModel().preferredLanguage = prefs.getString(
				"preferredLanguage", "en");
		Locale locale = new Locale(AppModel.getAppModel().preferredLanguage);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateLangLocale();
		// The English and non-English layouts must both define every view id looked up below.
		if (AppModel.getAppModel().isLanguageEnglish()) {
			setContentView(R.layout.job_detail);
		} else {
			setContentView(R.layout.ar_job_detail);
		}

		String str = getString(R.string.job_detail);
		tf = Farsi.GetFarsiFont(this);
		TextView screen_title = (TextView) findViewById(R.id.job_detail_title);
		AppModel.fix_language(screen_title, str, tf);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		jobTitle = (TextView) findViewById(R.id.jobTitle);
		jobRegionAndCompany = (TextView) findViewById(R.id.jobRegionAndCompany);
		descriptionHeading = (TextView) findViewById(R.id.description_heading);
		jobDescription = (WebView) findViewById(R.id.jobDescription);
		btn_back_home = (ImageView) findViewById(R.id.jobdetails_backtoHomeBtn);
		companyImageUrl = (ImageView) findViewById(R.id.companyImageUrl);
		// The logo stays hidden here; the view is handed to ImageDownloadService when
		// diplayJobDetailView runs.
		companyImageUrl.setVisibility(View.GONE);
		btn_back_joblist = (ImageView) findViewById(R.id.jobdetails_back);
		jobSkils = (WebView) findViewById(R.id.jobSkils);
		education = (TextView) findViewById(R.id.education);
		preferrd_candidates_container = (LinearLayout) findViewById(R.id.preferrd_candidates_container);
		job_detail_container = (LinearLayout) findViewById(R.id.job_detail_container);
		apply_now_layout = (RelativeLayout) findViewById(R.id.apply_now_layout);

		// Repeats the btn_applyjob branch of onClick for the larger apply area, with the same
		// guard and outcomes.
		apply_now_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!applyingForJob) {
					applyingForJob = true;

					if (!jobDetail.alreadyApplied) {
						if (jobDetail.IsExternal) {
							String str = getString(R.string.msg_jobExternalJob);
							AlertDialog.Builder builder = new AlertDialog.Builder(
									JobDetail.this);
							builder.setMessage("");
							builder.setNegativeButton(
									getString(R.string.txt_Cancel), null);
							builder.setPositiveButton(
									getString(R.string.txt_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											startActivity(new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(jobDetail.ExternalUrl)));
										}
									});
							AlertDialog alert = builder.show();
							TextView messageText = (TextView) alert
									.findViewById(android.R.id.message);
							AppModel.fix_language(messageText, str, tf);
							applyingForJob = false;
						} else if (AppModel.getAppModel().myCvID == 0) {
							startActivityForResult(new Intent(JobDetail.this, MyCVs.class).putExtra("request_code", 17), 17);
						} else {
							ApplyForJob(AppModel.getAppModel().myCvID);
						}
					} else {
						Toast.makeText(
								JobDetail.this.getBaseContext(),
								getString(R.string.msg_jobAlreadyApplied),
								Toast.LENGTH_LONG).show();
						applyingForJob = false;
					}
				}
			}
		});

		btn_whatsapp = (ImageView) findViewById(R.id.btn_whatsapp);
		btn_whatsapp.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {

				// jobId is read at tap time, so it holds the value set near the end of onCreate.
				urlToShare = "Take a look at this job vacancy: "
						+ "careers-portal.example/en/job/" + jobId;

				Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
				whatsappIntent.setType("text/plain");
				// Restricting the intent to one package makes startActivity throw
				// ActivityNotFoundException when that app is missing; the catch turns this into a
				// toast.
				whatsappIntent.setPackage("com.whatsapp");
				whatsappIntent.putExtra(Intent.EXTRA_TEXT, urlToShare);
				try {

					startActivity(whatsappIntent);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(JobDetail.this,
							getResources().getString(R.string.whatsapp_error_msg),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		btn_msg = (ImageView) findViewById(R.id.btn_msg);
		btn_msg.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				urlToShare = "Take a look at this job vacancy: "
						+ "careers-portal.example/en/job/" + jobId;
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type narrows the chooser to mail apps; with none installed
				// the catch shows a toast.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "recipient@example.com" });
				i.putExtra(Intent.EXTRA_SUBJECT, "subject of email");
				i.putExtra(Intent.EXTRA_TEXT, urlToShare);
				try {
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(JobDetail.this,
							getResources().getString(R.string.email_error_msg),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The translate button is wired only for Arabic, so translateJob stays null in other
		// languages.
		if (AppModel.getAppModel().isLanguageArabic()) {

			translateJob = (Button) findViewById(R.id.description_translate);
			translateJob.setOnClickListener(this);

			// A new instance starts untranslated, so the first label is "translate".
			if (isTranslated) {
				str = getString(R.string.view_original);
			} else {
				str = getString(R.string.translate);
			}
			AppModel.fix_language(translateJob, str, tf);
		}

		jobId = getIntent().getIntExtra("JobId", 0);
		boolean showProgress = true;

		// A cached job is drawn at once and refreshed without a progress dialog. An uncached one
		// shows the dialog while it loads (showProgress true).
		if (AppModel.getAppModel().jobsCache.containsKey(jobId)) {
			jobDetail = AppModel.getAppModel().jobsCache.get(jobId);
			diplayJobDetailView();

			showProgress = false;
		}

		BaytRequestManager.loadJob(this, jobId, showProgress);

		getCV();

		facebookshare = (ImageButton) findViewById(R.id.share_facebook);
		twittershare = (ImageButton) findViewById(R.id.twitter_share);
		applyJob = (ImageButton) findViewById(R.id.btn_applyjob);

		// add a OnclickListener to the button
		btn_back_home.setOnClickListener(this);
		btn_back_joblist.setOnClickListener(this);
		facebookshare.setOnClickListener(this);
		twittershare.setOnClickListener(this);
		applyJob.setOnClickListener(this);
	}

	/**
	 * Handles replies by request code: 5 stores the first CV id, 4 draws the job and its extra
	 * sections, and 17 records a successful application. Other codes are ignored.
	 */
	@SuppressWarnings("unused")
	public void onRequestSuccess(String jsonRep, int request_code) {
		System.out.println("JobDetail onRequest Success "
				+ jsonRep + " request_code " + request_code);
		switch (request_code) {
		case 5: // available CVs
			try {
				JSONObject jsonObj = new JSONObject(jsonRep);
				// Only the first entry of "CVs" is used. A JSON error leaves myCvID as it was.
				JSONObject obj_new = jsonObj.getJSONArray("CVs").getJSONObject(
						0);
				AppModel.getAppModel().myCvID = Integer.parseInt(obj_new
						.getString("cvID"));
			} catch (JSONException e) {

			}
			break;
		case 4: // job details
			// The cached entry is read again rather than parsed from jsonRep. The header is drawn
			// only for a real job (jobID not 0).
			jobId = getIntent().getIntExtra("JobId", 0);

			if (AppModel.getAppModel().jobsCache.containsKey(jobId)) {
				jobDetail = AppModel.getAppModel().jobsCache.get(jobId);
			}

			if (jobDetail != null && jobDetail.jobID != 0) {
				diplayJobDetailView();
			}

			try {
				JSONObject jsonObj = new JSONObject(jsonRep);
				// The job object sits at jobs[0][0]. Any exception inside this block skips the
				// remaining sections; for example, a missing "education" means neither key/value
				// list is built.
				if (jsonObj.getJSONArray("jobs") != null) {
					JSONObject jobDetailObj = jsonObj.getJSONArray("jobs")
							.getJSONArray(0).getJSONObject(0);
					String jobSkillsText = jobDetailObj.getString("jobSkills");
					displayJobSkills(jobSkillsText);
					String educationText = jobDetailObj.getString("education");
					education.setText(educationText);
					JSONArray jobDetailsArray = jobDetailObj
							.getJSONArray("jobDetails");
					createListofJobDetailData(jobDetailsArray);
					JSONArray preferredCandidateArray = jobDetailObj
							.getJSONArray("preferredCandidate");
					createListofPreferrdCandidateData(preferredCandidateArray);
				}

			} catch (Exception e) {
			}
			break;
		case 17: // job application
			// Marks the job applied so later taps get the already-applied toast, then releases the
			// guard and redraws.
			jobDetail.alreadyApplied = true;
			applyingForJob = false;
			Toast.makeText(this.getBaseContext(),
					getResources().getString(R.string.msg_JobAppliedSuccessfully),
					Toast.LENGTH_LONG).show();
			diplayJobDetailView();
			// A questionnaireStatus of 1 opens the Questionnaire screen for this job id after the
			// success toast.
			if (jobDetail.questionnaireStatus == 1) {
				Intent questionnaireForm = new Intent(this, Questionnaire.class);
				questionnaireForm.putExtra("jobId", jobDetail.jobID);
				startActivity(questionnaireForm);
			}

			// RELOAD ALL APPLIED JOBS AGAIN
			AppModel.getAppModel().appliedJobList.clear();
			// Along with the in-memory list, the app-private file named "7" is removed.
			deleteFile("7");
			break;
		}

	}

	/**
	 * Fills title, company and region (ordered by language), the description WebView, the logo and
	 * the friends panel. If a Facebook session is valid while SocialMedia is still loading, it
	 * shows a loading text and waits on a listener; otherwise it draws the panel at once.
	 */
	public void diplayJobDetailView() {

		jobTitle.setText(jobDetail.jobTitle);
		if (AppModel.getAppModel().isLanguageEnglish()) {

			jobRegionAndCompany.setText(jobDetail.companyName + " - "
					+ jobDetail.region);

		} else
			jobRegionAndCompany.setText(jobDetail.region + " - "
					+ jobDetail.companyName);

		// Right alignment is used only when the job has a translation and the translated text is
		// showing.
		String alignment = "";
		if (jobDetail.hasTranslation && isTranslated)
			alignment = "right";
		else
			alignment = "left";

		String header = "<!DOCTYPE html><html><head></head><body style=\"text-align:"
				+ alignment + "\">";
		// With a null base URL the description HTML is loaded as plain UTF-8 data inside a body
		// that carries the alignment.
		jobDescription.loadDataWithBaseURL(null, header + jobDetail.jobDescription + "</body>",
				"text/html; charset=UTF-8", "UTF-8", null);

		// The logo is downloaded only when its URL is not empty.
		if (!"".equals(jobDetail.companyLogo)) {
			ImageDownloadService getLogo = new ImageDownloadService();
			getLogo.execute(jobDetail.companyLogo, companyImageUrl, null,
					4, this);
		}

		findViewById(R.id.job_details_friends_layout)
				.setOnClickListener(this);

		if (AppModel.getAppModel().facebook.isSessionValid()
				&& SocialMedia.getInstance().IsLoading()) {
			((TextView) findViewById(R.id.company_friends_count))
					.setText("Social media is still loading...");
			Toast.makeText(getBaseContext(),
					"Social media is still loading...", Toast.LENGTH_LONG)
					.show();
			// A one-shot listener that removes itself after its first callback, whether or not it
			// succeeded. A successful Facebook load (code 1) recounts friends, toasts the count of
			// new friends and redraws the panel.
			SocialMedia.getInstance().setEventListener(
					new SocialMediaEventListener() {

						@Override
						public void onSocialMediaAsyncTaskComplete(
								com.sybevel.jad.common.SocialMedia.AsyncTaskResult result) {
							if (result.RequestCode == 1
									&& result.TaskStatus) {
								jobDetail.friendsWorking = SocialMedia
										.getInstance()
										.GetFriendsCountAtCompany(
												jobDetail.companyName);

								String strMsg = Integer
										.toString(SocialMedia
												.getInstance()
												.GetFriendsCountAtCompany(
														jobDetail.companyName,
														1))
										+ " "
										+ getString(R.string.job_detail_new_friends);
								Toast.makeText(getBaseContext(), strMsg,
										Toast.LENGTH_LONG).show();

								ShowFriends();
							}

							SocialMedia.getInstance().removeEventListener(this);
						}
					});
		} else
			ShowFriends();

		descriptionHeading.setVisibility(View.VISIBLE);

	}

	/**
	 * Fills up to three avatar slots from friends who have a picture URL and pads the empty slots
	 * with the default avatar. It then sets the count label and tags the panel for onClick. When
	 * there are no friends and neither network is loaded, it shows a find-friends prompt with the
	 * add icon and tags the panel "ADD".
	 */
	private void ShowFriends() {

		ArrayList<SocialMediaUser> friendsAtCompany = SocialMedia.getInstance()
				.GetFriendsListAtCompany(jobDetail.companyName);

		if (friendsAtCompany.size() != 0
				|| SocialMedia.getInstance().hasFacebookLoaded()
				|| SocialMedia.getInstance().hasLinkedinLoaded()) {
			int imageCount = 0;
			int imageViewId = R.id.pic_square1;

			((ImageView) findViewById(R.id.pic_square2)).setImageDrawable(null);

			// Trace: the first URL loads into pic_square1 and sets imageCount to 1, moving to
			// pic_square2; the second moves to pic_square3; the third ends the loop. A friend with
			// an empty URL is skipped without using a slot.
			for (SocialMediaUser f : friendsAtCompany) {
				if (!f.Picture_Url.equals(""))
				{
					new AsyncImageLoader((ImageView) findViewById(imageViewId))
							.execute(f.Picture_Url);
					imageCount++;
				}

				if (imageCount == 1)
					imageViewId = R.id.pic_square2;
				else if (imageCount == 2)
					imageViewId = R.id.pic_square3;

				if (imageCount == 3)
					break;
			}

			// Padding by count: 0 images fill all three slots with the default avatar, 1 fills
			// slots 2 and 3, 2 fills slot 3, and 3 fills none.
			if (imageCount == 0) {
				((ImageView) findViewById(R.id.pic_square1))
						.setImageResource(R.drawable.facebook_avatar);
				((ImageView) findViewById(R.id.pic_square2))
						.setImageResource(R.drawable.facebook_avatar);
				((ImageView) findViewById(R.id.pic_square3))
						.setImageResource(R.drawable.facebook_avatar);
			} else if (imageCount == 1) {
				((ImageView) findViewById(R.id.pic_square2))
						.setImageResource(R.drawable.facebook_avatar);
				((ImageView) findViewById(R.id.pic_square3))
						.setImageResource(R.drawable.facebook_avatar);
			} else if (imageCount == 2) {
				((ImageView) findViewById(R.id.pic_square3))
						.setImageResource(R.drawable.facebook_avatar);
			}

			TextView label = (TextView) findViewById(R.id.company_friends_count);
			// The label uses jobDetail.friendsWorking, not the size of the list drawn above.
			String friendsCount = Integer.toString(jobDetail.friendsWorking)
					+ " " + getString(R.string.job_detail_friends_count);
			AppModel.fix_language(label, friendsCount, tf);

			// No friends with both networks loaded gives "NONE", and no friends with either
			// network missing gives "ADD". Otherwise the list itself becomes the tag, which
			// onClick passes to FriendsList.
			if (friendsAtCompany.size() == 0
					&& SocialMedia.getInstance().hasFacebookLoaded()
					&& SocialMedia.getInstance().hasLinkedinLoaded()) {
				findViewById(R.id.job_details_friends_layout)
						.setTag("NONE");
			} else if (friendsAtCompany.size() == 0
					&& (!SocialMedia.getInstance().hasFacebookLoaded() || !SocialMedia
							.getInstance().hasLinkedinLoaded())) {
				findViewById(R.id.job_details_friends_layout)
						.setTag("ADD");
			} else if (friendsAtCompany.size() > 0) {
				findViewById(R.id.job_details_friends_layout)
						.setTag(friendsAtCompany);
			}
		} else {

			TextView label = (TextView) findViewById(R.id.company_friends_count);
			AppModel.fix_language(label,
					getString(R.string.job_detail_find_friends), tf);

			((ImageView) findViewById(R.id.pic_square2))
					.setImageResource(R.drawable.add_icon);
			findViewById(R.id.job_details_friends_layout)
					.setTag("ADD");
		}

	}

	/**
	 * A successful tweet (code 46) shows the message returned by TwitterActivity. Every other
	 * result goes to facebook.authorizeCallback, which a Facebook authorize() started here needs
	 * in order to finish. A CV picked under code 17 (default id 0) then starts the application.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 46: result of the tweet screen
		if (requestCode == 46
				&& resultCode == RESULT_OK) {
			String msg = data.getStringExtra("responseMsg");
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
					.show();
		} else {
			AppModel.getAppModel().facebook.authorizeCallback(requestCode,
					resultCode, data);

			// 17: a CV was chosen for the application
			if (requestCode == 17
					&& resultCode == RESULT_OK) {
				int cvID = data.getIntExtra("selectedCVid", 0);
				ApplyForJob(cvID);
			}
			// The guard is released for every result other than a successful tweet, including a
			// cancelled CV pick.
			applyingForJob = false;
		}

	}

	/**
	 * Posts to /job/apply/ under request code 17, so the reply lands in case 17 of
	 * onRequestSuccess or in onRequestFailure. For example, cvId 12 and job 345 post
	 * {"cvid":"12","jobid":"345"}.
	 */
	private void ApplyForJob(int cvId) {
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("cvid", Integer.toString(cvId));
		postValues.put("jobid", Integer.toString(jobDetail.jobID));

		BaytServiceManager task = new BaytServiceManager();
		task.progressMsg = "Applying for Job...";
		task.execute("/job/apply/", 17,
				JobDetail.this, "POST", postValues);
	}

	/**
	 * Any failed request, whatever its code, releases the apply guard so the user can tap again.
	 */
	public void onRequestFailure(int error_code, int request_code) {
		System.out.println(" JobDetail : onRequestFailure error_code "
				+ error_code + "request_code " + request_code);
		applyingForJob = false;
	}

	/**
	 * A successful Facebook (1) or LinkedIn (3) load recounts friends at the company and toasts
	 * the new-friend count for that network. The second argument is 1 for Facebook and 2 for
	 * LinkedIn. It then redraws the panel. A failed Facebook load puts the tag back to "ADD"; a
	 * failed LinkedIn load leaves the tag as it is.
	 */
	@Override
	public void onSocialMediaAsyncTaskComplete(
			com.sybevel.jad.common.SocialMedia.AsyncTaskResult result) {
		// 1: Facebook profile loaded, 3: LinkedIn profile loaded
		if (result.RequestCode == 1
				&& result.TaskStatus) {
			jobDetail.friendsWorking = SocialMedia.getInstance()
					.GetFriendsCountAtCompany(jobDetail.companyName);
			String strMsg = Integer
					.toString(SocialMedia
							.getInstance()
							.GetFriendsCountAtCompany(
									jobDetail.companyName,
									1))
					+ " " + getString(R.string.job_detail_new_friends);
			Toast.makeText(getBaseContext(), strMsg, Toast.LENGTH_LONG).show();

			ShowFriends();
		} else if (result.RequestCode == 3
				&& result.TaskStatus) {
			jobDetail.friendsWorking = SocialMedia.getInstance()
					.GetFriendsCountAtCompany(jobDetail.companyName);
			String strMsg = Integer
					.toString(SocialMedia
							.getInstance()
							.GetFriendsCountAtCompany(
									jobDetail.companyName,
									2))
					+ " " + getString(R.string.job_detail_new_friends);
			Toast.makeText(getBaseContext(), strMsg, Toast.LENGTH_LONG).show();

			ShowFriends();
		} else if (result.RequestCode == 1) {
			// the Facebook profile did not load: the friends can be added again
			findViewById(R.id.job_details_friends_layout).setTag("ADD");
		}
	}

	/**
	 * Wraps the skills HTML the same way as the description, with the same alignment rule, so both
	 * panes line up.
	 */
	public void displayJobSkills(String skills) {

		String alignment = "";
		if (jobDetail.hasTranslation && isTranslated)
			alignment = "right";
		else
			alignment = "left";

		String header = "<!DOCTYPE html><html><head></head><body style=\"text-align:"
				+ alignment + "\">";
		jobSkils.loadDataWithBaseURL(null, header + skills + "</body >",
				"text/html; charset=UTF-8", "UTF-8", null);
	}

	/**
	 * Rebuilds the preferred-candidate list from scratch. Each item becomes a row with a bold
	 * "name: " and its value, followed by a one-pixel grey divider. An item whose JSON fails is
	 * skipped, and the loop goes on.
	 */
	private void createListofPreferrdCandidateData(JSONArray data) {
		preferrd_candidates_container.removeAllViews();

		for (int i = 0; i < data.length(); i++) {
			try {

				JSONObject item = data.getJSONObject(i);
				TextView title = new TextView(this);
				title.setTypeface(null, Typeface.BOLD);
				title.setTextSize(16);
				
				title.setTextColor(getResources().getColor(R.color.black));
				title.setText(item.getString("name") + ": ");

				TextView value = new TextView(this);
				value.setTextColor(getResources().getColor(R.color.black));
				value.setTextSize(16);
				value.setText(item.getString("value"));

				LinearLayout layout = new LinearLayout(this);
				// Any language other than exactly "en" puts the value before the title and
				// right-aligns the whole container.
				if (AppModel.getAppModel().preferredLanguage.equals("en")) {
					layout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					layout.setOrientation(LinearLayout.HORIZONTAL);

					layout.setPadding(0, 20, 0, 20);
					layout.addView(title);
					layout.addView(value);
				} else {
					layout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					layout.setOrientation(LinearLayout.HORIZONTAL);
					preferrd_candidates_container.setGravity(Gravity.RIGHT);
					layout.setPadding(0, 20, 0, 20);
					layout.addView(value);
					layout.addView(title);
				}

				View line = new View(this);
				line.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
				line.setBackgroundColor(Color.parseColor("#B3B3B3"));

				preferrd_candidates_container.addView(layout);
				preferrd_candidates_container.addView(line);
			} catch (JSONException e) {

			}

		}
	}

	/**
	 * Rebuilds the job-details list with the same row, order and divider rules as the
	 * preferred-candidate list, in its own container.
	 */
	private void createListofJobDetailData(JSONArray data) {
		job_detail_container.removeAllViews();

		for (int i = 0; i < data.length(); i++) {
			try {

				JSONObject item = data.getJSONObject(i);
				TextView title = new TextView(this);
				title.setTypeface(null, Typeface.BOLD);
				title.setTextSize(16);
				
				title.setTextColor(getResources().getColor(R.color.black));
				title.setText(item.getString("name") + ": ");

				TextView value = new TextView(this);
				value.setTextColor(getResources().getColor(R.color.black));
				value.setTextSize(16);
				value.setText(item.getString("value"));

				LinearLayout layout = new LinearLayout(this);
				if (AppModel.getAppModel().preferredLanguage.equals("en")) {
					layout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					layout.setOrientation(LinearLayout.HORIZONTAL);

					layout.setPadding(0, 20, 0, 20);
					layout.addView(title);
					layout.addView(value);
				} else {
					layout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					layout.setOrientation(LinearLayout.HORIZONTAL);
					job_detail_container.setGravity(Gravity.RIGHT);
					layout.setPadding(0, 20, 0, 20);
					layout.addView(value);
					layout.addView(title);
				}

				View line = new View(this);
				line.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
				line.setBackgroundColor(Color.parseColor("#B3B3B3"));

				job_detail_container.addView(layout);
				job_detail_container.addView(line);
			} catch (JSONException e) {

			}

		}
	}

	/**
	 * For a logged-in user, requests the CV list (with a progress dialog) only while AppModel
	 * holds no CVs, so repeated resumes do not fetch again.
	 */
	public void getCV() {
		if (Home.isUserLoggedIn()) {
			Log.e("Imitag",Integer.toString( AppModel.getAppModel().myCVs.size()));
			// load the CVs only if none are cached yet
			if(AppModel.getAppModel().myCVs.size() == 0) {
				BaytRequestManager.loadCVs(JobDetail.this, true);
			} 
		}
	}

}
