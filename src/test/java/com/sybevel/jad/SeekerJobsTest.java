/*
 * Drives the job seeker's screens under Robolectric against a BackendServer that is started before
 * each test and stopped after it. The tests cover searching and paging in the jobs list, recent
 * searches, job detail, applying with a CV and a questionnaire, external jobs, translation and
 * sharing. Screens are started and followed through the Screens helper, whose waitFor polls until
 * the asynchronous backend responses have reached the views. AppModel and Home keep static state
 * that outlives a test, so the setup resets the sign-in flag, user data, the pending replay
 * request, the language and the recent searches. Effects on the backend side, such as
 * applications, are read back from the server's state JSON.
 */
package com.sybevel.jad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.screens.Home;
import com.sybevel.jad.screens.JobDetail;
import com.sybevel.jad.screens.JobSearch;
import com.sybevel.jad.screens.JobsList;
import com.sybevel.jad.screens.MyCVs;
import com.sybevel.jad.screens.Questionnaire;
import com.sybevel.jad.screens.RecentSearches;
import com.sybevel.jad.services.BaytRequestManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SeekerJobsTest {

	/**
	 * One server per test: application() reads its recorded state, and fail() makes it answer a
	 * path with errors.
	 */
	private BackendServer backend;

	/**
	 * The AppModel singleton survives between tests in the same JVM, so it is reset here. English
	 * is forced so that the asserted strings, such as "2 Jobs Found", match.
	 */
	@Before
	public void signedOutWithAFreshBackend() throws Exception {
		backend = BackendServer.start();
		Home.setUserLoggedIn(false);
		AppModel.getAppModel().clearUserData();
		// Cleared so that a request kept for replay by an earlier test is not sent again in this
		// one.
		AppModel.getAppModel().redirectServiceRequest = null;
		AppModel.getAppModel().preferredLanguage = "en";
		AppModel.getAppModel().recentSearches.clear();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	@Test
	public void searchListsTheFoundJobsPagesOnAndSaysWhenNoneMatch() {
		JobSearch search = Screens.start(JobSearch.class, new Intent());
		((EditText) search.findViewById(R.id.find_job_text)).setText("java");
		search.findViewById(R.id.searchBtn).performClick();
		// Screens.next returns the intent the search screen started; shownList checks that it
		// targets JobsList and waits for the adapter.
		JobsList found = shownList(Screens.next(search));
		assertEquals("2 Jobs Found", title(found));
		assertTrue(Screens.texts(list(found)).startsWith(
				"Senior Java Engineer\nFalcon Soft - Abu Dhabi\nJava Developer\nGulf Energy - Abu Dhabi\n"));
		// The two results fit on one page, so no footer for more jobs is added.
		assertEquals(0, list(found).getFooterViewsCount());

		// An empty key matches all 12 jobs, shown ten to a page with a footer row, which makes 10
		// + 1 adapter items.
		JobsList all = shownList(search(""));
		assertEquals("12 Jobs Found", title(all));
		assertEquals(1, list(all).getFooterViewsCount());
		assertEquals(10 + 1, list(all).getAdapter().getCount());
		// the next page fails once: the footer asks for the same page again
		backend.fail("/jobs/search/", 500, 1);
		// The progress view is captured before the click. Waiting until it is hidden again shows
		// the failed request has ended, so the next click is a retry and not a second request
		// while the first is still running.
		View progress = all.findViewById(R.id.progressMoreJobs);
		all.findViewById(R.id.footerTextView).performClick();
		Screens.waitFor(() -> progress.getVisibility() != View.VISIBLE);
		all.findViewById(R.id.footerTextView).performClick();
		// After the retry the remaining 2 jobs join the first 10, giving 12 items, and the footer
		// goes because nothing is left to load.
		Screens.waitFor(() -> list(all).getAdapter().getCount() == 12 && list(all).getFooterViewsCount() == 0);

		// opened at its second page, the list shows that page
		JobsList second = shownList(search("").putExtra("page", 2));
		// Subtracting the footer count leaves only job rows: page 2 of 12 jobs at ten per page
		// holds 2.
		assertEquals(2, list(second).getAdapter().getCount() - list(second).getFooterViewsCount());

		// Started directly rather than through shownList, because this waits for the message view
		// instead of an adapter.
		JobsList none = Screens.start(JobsList.class, search("no such job"));
		Screens.waitFor(() -> none.findViewById(R.id.diplayMessage) != null);
		assertEquals("No results to display.", ((TextView) none.findViewById(R.id.diplayMessage)).getText().toString());
	}

	@Test
	public void aSearchIsListedInRecentSearchesAndPickingItRunsItAgain() {
		// Running a search through JobsList is what records it in AppModel.recentSearches, which
		// the setup emptied.
		shownList(search("nurse"));
		JobSearch search = Screens.start(JobSearch.class, new Intent());
		// An upward swipe on the search screen starts RecentSearches for a result. The intent is
		// taken from the shadow so that the test can start that screen and answer it by hand.
		swipeUp(search);
		Intent open = shadowOf(search).getNextStartedActivityForResult().intent;
		RecentSearches recent = Screens.start(RecentSearches.class, open);
		ListView rows = (ListView) recent.findViewById(R.id.list);
		// Each row shows the keyword and the number of jobs that search found.
		assertEquals("nurse\n1 Jobs Found\n", Screens.texts(rows));

		Screens.clickRow(rows, 0);
		assertTrue(recent.isFinishing());
		// Robolectric does not pass results between activities by itself, so the picker's result
		// code and intent are handed back to the search screen.
		shadowOf(search).receiveResult(open, shadowOf(recent).getResultCode(), shadowOf(recent).getResultIntent());
		JobsList again = shownList(Screens.next(search));
		assertTrue(Screens.texts(list(again)).startsWith("Staff Nurse\nOasis Health - Al Ain\n"));
		// Running the same keyword again adds no second entry.
		assertEquals(1, AppModel.getAppModel().recentSearches.size());
	}

	@Test
	public void aRowOpensTheWholeJobAndASecondVisitShowsItAtOnce() {
		JobsList found = shownList(search("field engineer"));
		// getView builds the first row directly. Clicking it starts JobDetail with the job's id in
		// the JobId extra.
		View row = list(found).getAdapter().getView(0, null, list(found));
		row.performClick();
		Intent open = Screens.next(found);
		assertEquals(101, open.getIntExtra("JobId", 0));

		JobDetail detail = Screens.start(JobDetail.class, open);
		// The detail counts as loaded only when the company logo is visible and the detail
		// container has children, both filled from the asynchronous response.
		Screens.waitFor(() -> detail.findViewById(R.id.companyImageUrl).getVisibility() == View.VISIBLE
				&& ((ViewGroup) detail.findViewById(R.id.job_detail_container)).getChildCount() > 0);
		// The expected strings put each text view's content on its own line, so a label and its
		// value appear as two lines, e.g. "Vacancies: " then "3".
		String shown = Screens.texts(detail.findViewById(R.id.job_detail_main));
		assertTrue(shown, shown.contains("Field Engineer\nGulf Energy - Abu Dhabi\n"));
		assertTrue(shown, shown.contains("Engineering degree\n"));
		assertTrue(shown, shown.contains("Vacancies: \n3\n"));
		assertTrue(shown, shown.contains("Career Level: \nMid Career\n"));
		// Description and skills are WebViews, so their HTML is read from the last
		// loadDataWithBaseURL call and not from a TextView.
		assertTrue(webText(detail, R.id.jobDescription).contains("Maintain and inspect drilling equipment"));
		assertTrue(webText(detail, R.id.jobSkils).contains("maintenance, inspection, safety"));

		// There is no wait here: the title is asserted right after the start, so the second screen
		// must fill it from the job loaded by the first.
		JobDetail again = Screens.start(JobDetail.class, open);
		assertEquals("Field Engineer", text(again, R.id.jobTitle));
	}

	@Test
	public void applyingSendsTheCvAndTheJobAndTheQuestionnaireAnswersReachTheBackend() throws Exception {
		signIn();
		JobDetail detail = Screens.start(JobDetail.class, new Intent().putExtra("JobId", 101));
		// Waits for both the CV id loaded after sign-in (201) and the job title, because the
		// application is expected to carry that CV.
		Screens.waitFor(() -> AppModel.getAppModel().myCvID == 201 && "Field Engineer".equals(text(detail, R.id.jobTitle)));

		detail.findViewById(R.id.btn_applyjob).performClick();
		Screens.waitFor(() -> detail.getString(R.string.msg_JobAppliedSuccessfully).equals(ShadowToast.getTextOfLatestToast()));
		// application() finds the backend's record for job 101 made by the signed-in user.
		JSONObject application = application(101);
		assertEquals(201, application.getInt("cv"));
		// After a successful apply, the job's questionnaire screen is started.
		Intent questions = Screens.next(detail);
		assertEquals(Questionnaire.class.getName(), questions.getComponent().getClassName());

		// The whole apply layout also reacts to taps, and a second apply is refused with a toast.
		detail.findViewById(R.id.apply_now_layout).performClick();
		assertEquals(detail.getString(R.string.msg_jobAlreadyApplied), ShadowToast.getTextOfLatestToast());

		Questionnaire form = Screens.start(Questionnaire.class, questions);
		ViewGroup layout = (ViewGroup) form.findViewById(R.id.questionnaire_layout);
		// Four children, a label and a RadioGroup for each of two questions, which is why children
		// 1 and 3 are taken as RadioGroups.
		Screens.waitFor(() -> layout.getChildCount() == 4);
		assertTrue(Screens.texts(layout).startsWith("Do you hold a valid UAE driving licence?\nYes\nNo\n"));
		((RadioGroup) layout.getChildAt(1)).getChildAt(0).performClick();
		((RadioGroup) layout.getChildAt(3)).getChildAt(2).performClick();
		form.findViewById(R.id.btnSubmit).performClick();
		// The form finishes once its answers have been sent.
		Screens.waitFor(form::isFinishing);
		// The first option of question 1 and the third of question 2 are recorded as "1" and "3",
		// keyed by question id.
		assertEquals("{\"1\":\"1\",\"2\":\"3\"}", application(101).getJSONObject("answers").toString());
	}

	@Test
	public void afterMyCvsApplyOpensTheCvPickerAndAppliesWithThePickedCv() throws Exception {
		signIn();
		// Opening MyCVs loads the user's two CVs. With more than one CV, Apply opens a picker
		// instead of applying at once.
		Screens.start(MyCVs.class, new Intent());
		Screens.waitFor(() -> AppModel.getAppModel().myCVs.size() == 2);
		JobDetail detail = Screens.start(JobDetail.class, new Intent().putExtra("JobId", 102));
		Screens.waitFor(() -> "Safety Officer".equals(text(detail, R.id.jobTitle)));

		// backing out of the picker applies nothing, and Apply can be tapped again
		detail.findViewById(R.id.btn_applyjob).performClick();
		Intent pick = Screens.next(detail);
		assertEquals(17, pick.getIntExtra("request_code", 0));
		shadowOf(detail).receiveResult(pick, android.app.Activity.RESULT_CANCELED, null);
		detail.findViewById(R.id.apply_now_layout).performClick();
		pick = Screens.next(detail);
		assertEquals(MyCVs.class.getName(), pick.getComponent().getClassName());

		MyCVs picker = Screens.start(MyCVs.class, pick);
		ListView list = (ListView) picker.findViewById(R.id.cv_list);
		// Picking the second row gives back CV 202, which the detail screen then applies with.
		list.getAdapter().getView(1, null, list).performClick();
		shadowOf(detail).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Screens.waitFor(() -> detail.getString(R.string.msg_JobAppliedSuccessfully).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(202, application(102).getInt("cv"));
		// Once the job is applied for, the button shows the already-applied toast instead of
		// opening the picker.
		detail.findViewById(R.id.btn_applyjob).performClick();
		assertEquals(detail.getString(R.string.msg_jobAlreadyApplied), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anExternalJobAsksBeforeOpeningItsPageInTheBrowser() {
		JobDetail detail = Screens.start(JobDetail.class, new Intent().putExtra("JobId", 111));
		Screens.waitFor(() -> "Relationship Manager".equals(text(detail, R.id.jobTitle)));
		detail.findViewById(R.id.btn_applyjob).performClick();

		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detail.getString(R.string.msg_jobExternalJob), text(ask.getWindow().getDecorView(), android.R.id.message));
		// Nothing is started until the dialog is confirmed.
		assertEquals(null, Screens.next(detail));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the positive button's handler run and start the browser
		// intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = Screens.next(detail);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The page opened is the external address the backend holds for this job.
		assertEquals("https://careers.dunebridge.example/jobs/111", browser.getDataString());
	}

	@Test
	public void inArabicTranslateShowsTheTranslationAndViewOriginalTheJob() {
		// The test sets Arabic in the stored preference, not in AppModel.preferredLanguage; with
		// that preference the detail screen offers translation.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("preferredLanguage", "ar").commit();
		JobDetail detail = Screens.start(JobDetail.class, new Intent().putExtra("JobId", 101));
		Screens.waitFor(() -> "Field Engineer".equals(text(detail, R.id.jobTitle)));
		Button translate = (Button) detail.findViewById(R.id.description_translate);

		// One button toggles both ways: the first tap loads the Arabic text and relabels the
		// button, the second brings back the original job and label.
		translate.performClick();
		Screens.waitFor(() -> "مهندس ميداني".equals(text(detail, R.id.jobTitle)));
		assertTrue(webText(detail, R.id.jobDescription).contains("صيانة وفحص معدات الحفر"));
		assertEquals(detail.getString(R.string.view_original), translate.getText().toString());

		translate.performClick();
		Screens.waitFor(() -> "Field Engineer".equals(text(detail, R.id.jobTitle)));
		assertEquals(detail.getString(R.string.translate), translate.getText().toString());
	}

	@Test
	public void whatsAppAndEmailGetTheJobLinkOrSayTheAppIsMissing() {
		JobDetail detail = Screens.start(JobDetail.class, new Intent().putExtra("JobId", 103));
		Screens.waitFor(() -> "Java Developer".equals(text(detail, R.id.jobTitle)));
		String link = "careers-portal.example/en/job/103";

		detail.findViewById(R.id.btn_msg).performClick();
		// The e-mail button starts a chooser, so the ACTION_SEND intent is found in the chooser's
		// EXTRA_INTENT.
		Intent mail = Screens.next(detail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

		detail.findViewById(R.id.btn_whatsapp).performClick();
		Intent whatsApp = Screens.next(detail);
		// WhatsApp is targeted by its package name, so the share goes only to that app.
		assertEquals("com.whatsapp", whatsApp.getPackage());
		assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

		// With activity checking on, starting an intent that no installed activity resolves
		// throws. The screen turns that into the missing-app toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		detail.findViewById(R.id.btn_whatsapp).performClick();
		assertEquals(detail.getString(R.string.whatsapp_error_msg), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds the intent JobSearch would start, with the key and an empty region, so JobsList can
	 * be opened without going through the search screen.
	 */
	private static Intent search(String key) {
		return new Intent(RuntimeEnvironment.getApplication(), JobsList.class).putExtra("searchKey", key)
				.putExtra("regionIso", "").putExtra("request_code", 2).putExtra("HTTP_METHOD", "GET");
	}

	/** Starts the JobsList the intent opens and waits for its first page. */
	private static JobsList shownList(Intent open) {
		assertEquals(JobsList.class.getName(), open.getComponent().getClassName());
		JobsList screen = Screens.start(JobsList.class, open);
		// The list view can be null until its layout is inflated, so both the view and its adapter
		// are checked.
		Screens.waitFor(() -> list(screen) != null && list(screen).getAdapter() != null);
		return screen;
	}

	private static ListView list(JobsList screen) {
		return (ListView) screen.findViewById(R.id.listview);
	}

	private static String title(JobsList screen) {
		return text(screen, R.id.act_title);
	}

	/**
	 * Searches the window's decor view, so the same text(View, int) also serves dialogs.
	 */
	private static String text(android.app.Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	private static String webText(JobDetail screen, int id) {
		return shadowOf((WebView) screen.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Three events 60 ms apart move from y=600 to y=200 at the same x, an upward swipe of 400
	 * pixels.
	 */
	private static void swipeUp(android.app.Activity screen) {
		long t = android.os.SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 600, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 200, 400, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200, 200, 0));
	}

	/**
	 * Signs in through the request manager with a started screen as its context, then waits for
	 * Home's static logged-in flag.
	 */
	private static void signIn() {
		JobSearch any = Screens.start(JobSearch.class, new Intent());
		BaytRequestManager.signInWithUserCredentials(any, "seeker", "seeker-pass", false);
		Screens.waitFor(() -> Home.isUserLoggedIn());
	}

	/**
	 * Scans the backend's applications array for an entry with this job id made by user "seeker".
	 * The test fails if there is none.
	 */
	private JSONObject application(int jobId) throws Exception {
		org.json.JSONArray all = backend.state().getJSONArray("applications");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("job") == jobId && all.getJSONObject(i).getString("user").equals("seeker"))
				return all.getJSONObject(i);
		throw new AssertionError("no application to job " + jobId);
	}
}
