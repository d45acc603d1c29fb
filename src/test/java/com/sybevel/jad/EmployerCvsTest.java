/*
 * These Robolectric tests drive the employer screens of the app against a local BackendServer,
 * from a fresh model and a signed-in employer in every test. Each flow runs as separate activity
 * starts: a helper captures the Intent one screen starts and launches the target activity with it,
 * for example search form, then result list, then CV detail. Tests click views, poll until
 * asynchronous loads fill adapters or toasts, and check both the rendered row texts and the JSON
 * state the backend records. Setup must reset the model and start the backend before the login
 * runs; teardown clears the spinner property and stops the backend.
 */
package com.sybevel.jad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.sybevel.jad.employer.CVList;
import com.sybevel.jad.employer.CopyCv;
import com.sybevel.jad.employer.CvDetail;
import com.sybevel.jad.employer.CvListing;
import com.sybevel.jad.employer.CvsListNew;
import com.sybevel.jad.employer.EmpHome;
import com.sybevel.jad.employer.FolderList;
import com.sybevel.jad.employer.FolderListView;
import com.sybevel.jad.employer.FolderMainActivity;
import com.sybevel.jad.employer.SavedSearches;
import com.sybevel.jad.employer.SearchCv;
import com.sybevel.jad.employer.ShareCv;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.screens.Home;
import com.sybevel.jad.screens.Login;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Employer: search CVs, saved searches, CV detail and share, copying to folders, folders, applicants. */
@RunWith(RobolectricTestRunner.class)
public class EmployerCvsTest {

	/**
	 * Started anew in setup and stopped in teardown; tests read its state() JSON (savedSearches,
	 * shares, folders) and make it fail requests on purpose.
	 */
	private BackendServer backend;

	@Before
	public void signedInEmployer() throws Exception {
		// Resets the login flag, user data and redirect kept in the model, so that no sign-in or
		// redirect from an earlier test carries into this one.
		Home.setUserLoggedIn(false);
		AppModel.getAppModel().clearUserData();
		AppModel.getAppModel().redirectServiceRequest = null;
		AppModel.getAppModel().preferredLanguage = "en";
		// Home sets it when the app starts; the screens' models read their strings through it.
		AppModel.getAppModel().applicationContext = RuntimeEnvironment.getApplication();
		// The backend has to be running before signIn, because the Login screen authenticates
		// through it.
		backend = BackendServer.start();
		signIn("employer", "employer-pass");
	}

	@After
	public void stopBackend() {
		// Cleared here rather than inside the copy test so the property is removed even when that
		// test fails partway.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		backend.stop();
	}

	@Test
	public void searchWithKeywordAndTitleIsSavedAndListsTheMatchingCvs() throws Exception {
		SearchCv search = Screens.start(SearchCv.class, new Intent());
		Spinner residence = (Spinner) search.findViewById(R.id.residence);
		Spinner gender = (Spinner) search.findViewById(R.id.gender);
		Spinner operator = (Spinner) search.findViewById(R.id.keyword_operator);
		// The spinners' adapters are filled asynchronously, so counts and items are only read
		// after both exist.
		Screens.waitFor(() -> residence.getAdapter() != null && gender.getAdapter() != null);
		// Residence has 7 entries, the first being the "Select Residence" placeholder.
		assertEquals("Select Residence", residence.getAdapter().getItem(0));
		assertEquals(7, residence.getAdapter().getCount());
		assertEquals(3, gender.getAdapter().getCount());
		assertTrue(Screens.texts(search.findViewById(R.id.special_needs)).contains("Special Needs"));
		assertEquals(4, operator.getAdapter().getCount());

		((EditText) search.findViewById(R.id.keyword)).setText("java");
		((EditText) search.findViewById(R.id.jb_title)).setText("developer");
		search.findViewById(R.id.btnSubmit).performClick();
		Intent list = waitForNext(search);
		assertEquals(CvsListNew.class.getName(), list.getComponent().getClassName());
		// Giving both keyword and title saves the search, so the employer now owns 2: the "java"
		// search already on the backend plus this new one.
		assertEquals(2, savedSearchesOf("employer"));

		CvsListNew cvs = Screens.start(CvsListNew.class, list);
		String shown = waitForRows(cvs);
		// A row's text is the name, the job title, the gender followed by ", ", then the age line,
		// each ending in a newline.
		assertTrue(shown, shown.contains("Sara Haddad\nSenior Java Developer\nFemale, \n31 years old\n"));
		assertTrue(shown, shown.contains("Vikram Rao\nJava Developer\n") && shown.contains("Nadia Farouk\nAndroid Developer\n"));
		// Exactly 3 rows and no footer row, since all matches fit on one page.
		assertEquals(3, cvList(cvs).getCount());
	}

	@Test
	public void aBroadSearchPagesWithMoreAndAnEmptyOneShowsItsText() {
		CvsListNew cvs = search("");
		waitForRows(cvs);
		ListView list = cvList(cvs);
		// The first page holds 10 CVs, and one footer row offers the next page; the footer is
		// subtracted to count CVs only.
		assertEquals(10, list.getCount() - list.getFooterViewsCount());
		assertEquals(1, list.getFooterViewsCount());

		// the next page fails once: the footer asks for the same page again
		backend.fail("/emp/cv/search/", 500, 1);
		View progress = cvs.findViewById(R.id.progressMoreJobs);
		cvs.findViewById(R.id.footerTextView).performClick();
		Screens.waitFor(() -> progress.getVisibility() != View.VISIBLE);
		cvs.findViewById(R.id.footerTextView).performClick();
		// The retry adds 4 CVs (10 to 14), and since no page follows, the footer is removed.
		Screens.waitFor(() -> list.getCount() - list.getFooterViewsCount() == 14);
		assertTrue(Screens.texts(list).contains("Faisal Qasim\nPetroleum Engineer\n"));
		assertEquals(0, list.getFooterViewsCount());

		// A keyword that matches nothing shows the empty-list text instead of rows.
		CvsListNew none = search("astronaut");
		Screens.waitFor(() -> Screens.texts(none.getWindow().getDecorView()).contains("No results to display."));
	}

	@Test
	public void aKeywordWithPercentOrPlusIsSavedUnderThatNameAndTheListOpens() throws Exception {
		// Both keywords hold characters that are special in URLs and forms; each must reach the
		// backend unchanged and be saved under exactly that title.
		for (String keyword : new String[] { "100%", "C++" }) {
			CvsListNew cvs = Screens.start(CvsListNew.class, submit(keyword, "developer"));
			Screens.waitFor(() -> Screens.texts(cvs.getWindow().getDecorView()).contains("No results to display."));
			JSONArray all = backend.state().getJSONArray("savedSearches");
			// The newest saved search is the last entry in the backend array.
			assertEquals(keyword, all.getJSONObject(all.length() - 1).getString("title"));
		}
	}

	@Test
	public void inArabicASearchRunFromSavedSearchesListsTheSameCvsAsInEnglish() {
		// The Arabic preference is written before any screen starts in this test.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("preferredLanguage", "ar").commit();
		Screens.start(EmpHome.class, new Intent());
		submit("java", "developer");
		SavedSearches saved = Screens.start(SavedSearches.class, new Intent());
		ListView list = (ListView) saved.findViewById(R.id.SaveSearcheslistview);
		Screens.waitFor(() -> list.getAdapter() != null);
		// Row 0 is the employer's existing "java" search and row 1 the one just saved.
		Screens.clickRow(list, 1);
		assertEquals("Sara Haddad Vikram Rao Nadia Farouk", names(Screens.start(CvsListNew.class, Screens.next(saved))));
	}

	@Test
	public void savedSearchesAreListedAndOneRunsItsSearch() throws Exception {
		SavedSearches saved = Screens.start(SavedSearches.class, new Intent());
		ListView list = (ListView) saved.findViewById(R.id.SaveSearcheslistview);
		Screens.waitFor(() -> list.getAdapter() != null);
		// The employer account starts with exactly one saved search, whose row shows title,
		// frequency and last run.
		assertEquals("Title: java\nFrequency: Daily\nLast run: 2025-05-02\n", Screens.texts(list));

		Screens.clickRow(list, 0);
		Intent run = Screens.next(saved);
		// The list screen receives the saved search's id as agent_id.
		assertEquals("501", run.getStringExtra("agent_id"));
		CvsListNew cvs = Screens.start(CvsListNew.class, run);
		String shown = waitForRows(cvs);
		assertTrue(shown, shown.contains("Sara Haddad") && shown.contains("Vikram Rao") && shown.contains("Nadia Farouk"));

		// Signing in again as another account, which owns no saved searches, must show the empty
		// text.
		signIn("recruiter", "recruiter-pass");
		SavedSearches none = Screens.start(SavedSearches.class, new Intent());
		Screens.waitFor(() -> Screens.texts(none.getWindow().getDecorView()).contains("You have no saved searches."));
	}

	@Test
	public void aCvRowOpensTheCvWhoseLinksLoadAndShareSendsIt() throws Exception {
		CvDetail detail = openSarasCv();
		WebView page = (WebView) detail.findViewById(R.id.cvDetail_view);
		// The CV arrives as HTML given to loadDataWithBaseURL, which the shadow records, so the
		// test waits until a load has happened.
		Screens.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h3>Senior Java Developer</h3>"));

		// Takes the first http link in the CV page; handing it to the WebViewClient stands in for
		// a tap and makes the screen load the linked Data Analyst CV.
		Matcher link = Pattern.compile("href=\"(http[^\"]+)\"").matcher(html);
		assertTrue(html, link.find());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
		Screens.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>Data Analyst</h3>"));

		detail.findViewById(R.id.btn_share).performClick();
		// The share dialog's view is the EditText that holds the recipient address.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("boss@example.com");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> "The CV of Sara Haddad was sent to boss@example.com.".equals(ShadowToast.getTextOfLatestToast()));
		// The backend recorded exactly one share after the positive button.
		assertEquals(1, backend.state().getJSONArray("shares").length());
	}

	@Test
	public void copyingToAnExistingOrANewFolderPutsTheCvThere() throws Exception {
		CvDetail detail = openSarasCv();
		detail.findViewById(R.id.btnCv).performClick();
		Intent copy = Screens.next(detail);
		// The copy screen receives Sara's CV id, 201.
		assertEquals("201", copy.getStringExtra("cvid"));

		FolderList folders = Screens.start(FolderList.class, copy);
		folders.findViewById(R.id.existing_folder).performClick();
		Spinner spinner = (Spinner) folders.findViewById(R.id.folders);
		Screens.waitFor(() -> spinner.getAdapter() != null);
		// The drop-down lists a placeholder and then each folder with its type in parentheses,
		// spelled as the app shows them.
		assertEquals("Select Folder\nMy CVs (default)\nJava developers (custome)\nShortlist 2025 (shared)\n", dropDown(spinner));
		// A real Spinner tells its listener of a pick after laying the picked row out.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Position 2 is "Java developers", since position 0 is the placeholder; idling the main
		// looper lets the selection reach the listener before Done is clicked.
		spinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		folders.findViewById(R.id.btnDone).performClick();
		Screens.waitFor(() -> "The CV was copied to Java developers.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(folders.isFinishing());
		Intent folder = new Intent().putExtra("tag", "folder_list_view").putExtra("folder_id", "402");
		// Folder 402 already held Vikram Rao; the copied CV is appended after him.
		assertEquals("Vikram Rao Sara Haddad", names(Screens.start(CvsListNew.class, folder)));

		FolderList toNew = Screens.start(FolderList.class, copy);
		toNew.findViewById(R.id.newfolder).performClick();
		((EditText) toNew.findViewById(R.id.edtTitle)).setText("Finalists");
		toNew.findViewById(R.id.btnDone).performClick();
		Screens.waitFor(() -> "The CV was copied to Finalists.".equals(ShadowToast.getTextOfLatestToast()));
		// The new "Finalists" folder is created holding only CV 201.
		assertEquals("[201]", folderCvs("Finalists"));

		// CopyCv is started with only extras and no form; folder 401 is "My CVs", which already
		// held 203 and 204, so 201 ends up last.
		Intent headless = new Intent().putExtra("cv_id", "201").putExtra("folder_id", "401").putExtra("key", "list");
		Screens.start(CopyCv.class, headless);
		Screens.waitFor(() -> "The CV was copied to My CVs.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[203,204,201]", folderCvs("My CVs"));
	}

	@Test
	public void foldersAreListedWithCountsAndOneOpensItsCvs() throws Exception {
		FolderMainActivity main = Screens.start(FolderMainActivity.class, new Intent());
		ExpandableListView groups = (ExpandableListView) main.findViewById(R.id.lvExp);
		Screens.waitFor(() -> groups.getExpandableListAdapter() != null);
		// Both groups are expanded so their child rows are rendered and appear in the text.
		groups.expandGroup(0);
		groups.expandGroup(1);
		assertEquals("Default CV Folders\nMy CVs\n(2)\nShared CV Folders\nShortlist 2025\n(2)\n", Screens.texts(groups));

		// Idling lets the expanded list lay out before flat positions are computed.
		shadowOf(Looper.getMainLooper()).idle();
		// performItemClick needs the flat position, so group 1, child 0 (Shortlist 2025) is
		// converted from its packed position.
		int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		groups.performItemClick(groups.getExpandableListAdapter().getChildView(1, 0, true, null, groups), flat, 0);
		Intent open = Screens.next(main);
		assertEquals("folder_list_view", open.getStringExtra("tag"));
		assertEquals("Hana Yousef Faisal Qasim", names(Screens.start(CvsListNew.class, open)));

		FolderListView flat2 = Screens.start(FolderListView.class, new Intent());
		ListView rows = (ListView) flat2.findViewById(R.id.Folderlistview);
		Screens.waitFor(() -> rows.getAdapter() != null);
		// The flat list mixes a header row before each folder, so rows 0 to 3 are: Shared header,
		// Shortlist 2025, Default header, My CVs.
		assertTrue(Screens.texts(rows), Screens.texts(rows).startsWith("Shared CV Folders\nShortlist 2025\n (Shared)\n2 Cvs\n"
				+ "Default CV Folders\nMy CVs\n (Default)\n2 Cvs\nCustom CV Folders\nJava developers\n (Custom)\n1 Cvs\n"));
		Screens.clickRow(rows, 3);
		// Row 3 is "My CVs", whose id is 401.
		assertEquals("401", Screens.next(flat2).getStringExtra("folder_id"));
	}

	@Test
	public void aJobsApplicantsWithAStatusAreListedAndOneOpens() {
		// Applicants of job 101 filtered to status 1.
		Intent applicants = new Intent().putExtra("job_id", "101").putExtra("status_id", "1");
		CvListing listing = Screens.start(CvListing.class, applicants);
		// CvListing loads the applicants and then opens CVList with tag "cv_listing".
		Intent json = waitForNext(listing);
		assertEquals("cv_listing", json.getStringExtra("tag"));

		CVList list = Screens.start(CVList.class, json);
		ListView rows = (ListView) list.findViewById(R.id.CVlistview);
		// Only one applicant has this status.
		assertEquals("Rami Aziz\nMechanical Engineer\nMale, \n34 years old\n", Screens.texts(rows));
		Screens.clickRow(rows, 0);
		Intent open = Screens.next(list);
		assertEquals(CvDetail.class.getName(), open.getComponent().getClassName());
		assertEquals("203", open.getStringExtra("cvid"));
		// The detail screen receives both the CV id and that CV's icode.
		assertEquals("a1b2c", open.getStringExtra("icode"));

		ShareCv share = Screens.start(ShareCv.class, new Intent());
		// With no extras, ShareCv shows only its title text.
		assertEquals("Share CVs\n", Screens.texts(share.findViewById(android.R.id.content)));
	}

	// ------------------------------------------------------------------ helpers

	/** Signs in through the employer's Login screen, as the app does; it then opens EmpHome. */
	private static void signIn(String user, String password) {
		Login login = Screens.start(Login.class, new Intent());
		((EditText) login.findViewById(R.id.emp_name)).setText(user);
		((EditText) login.findViewById(R.id.emp_password)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		// Landing on EmpHome is what shows the login succeeded; a failed login would make this
		// assertion fail.
		assertEquals(EmpHome.class.getName(), waitForNext(login).getComponent().getClassName());
	}

	/**
	 * The lambda cannot assign a local, so a one-element array carries the Intent out;
	 * Screens.waitFor polls until Screens.next returns one.
	 */
	private static Intent waitForNext(Activity from) {
		Intent[] next = new Intent[1];
		Screens.waitFor(() -> (next[0] = Screens.next(from)) != null);
		return next[0];
	}

	/** Searches from the form with only a keyword (not saved): the CvsListNew it opens. */
	private static CvsListNew search(String keyword) {
		// An empty title keeps the search from being saved, so savedSearches counts stay as they
		// were.
		return Screens.start(CvsListNew.class, submit(keyword, ""));
	}

	/** Fills keyword and job title on the search form and submits it (both given: saved): the list it opens. */
	private static Intent submit(String keyword, String title) {
		SearchCv form = Screens.start(SearchCv.class, new Intent());
		// Waits until the nationality spinner has its adapter, that is until the form's lists have
		// loaded, before typing and submitting.
		Screens.waitFor(() -> ((Spinner) form.findViewById(R.id.nationality)).getAdapter() != null);
		((EditText) form.findViewById(R.id.keyword)).setText(keyword);
		((EditText) form.findViewById(R.id.jb_title)).setText(title);
		form.findViewById(R.id.btnSubmit).performClick();
		return waitForNext(form);
	}

	private static ListView cvList(CvsListNew screen) {
		return (ListView) screen.findViewById(R.id.CVlistview);
	}

	private static String waitForRows(CvsListNew screen) {
		// The adapter is set only when results arrive, so waiting for it means the rows are there
		// to read.
		Screens.waitFor(() -> cvList(screen).getAdapter() != null);
		return Screens.texts(cvList(screen));
	}

	/** The names of the CVs a CvsListNew shows, in order. */
	private static String names(CvsListNew screen) {
		waitForRows(screen);
		ListView list = cvList(screen);
		StringBuilder b = new StringBuilder();
		// The footer row is excluded: with 10 CVs and a "more" footer the adapter reports 11, so
		// the loop stops after 10.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			b.append(i == 0 ? "" : " ").append(((com.sybevel.jad.employer.model.CVModelNew) list.getAdapter().getItem(i)).getName());
		return b.toString();
	}

	/** Searches for Sara's CVs and taps the first row: CvDetail opens with that CV. */
	private static CvDetail openSarasCv() {
		CvsListNew cvs = search("haddad");
		waitForRows(cvs);
		ListView list = cvList(cvs);
		// The click goes to the row view the adapter builds, so it is that view's own click
		// handler that opens the detail screen.
		View row = list.getAdapter().getView(0, null, list);
		row.performClick();
		Intent open = Screens.next(cvs);
		assertEquals("201", open.getStringExtra("cvid"));
		assertEquals("k7f3q", open.getStringExtra("icode"));
		return Screens.start(CvDetail.class, open);
	}

	private static String dropDown(Spinner spinner) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			b.append(Screens.texts(spinner.getAdapter().getDropDownView(i, null, spinner)));
		return b.toString();
	}

	/**
	 * Counts the backend's saved searches whose owner matches; the other accounts' entries are
	 * ignored.
	 */
	private int savedSearchesOf(String owner) throws Exception {
		int n = 0;
		JSONArray all = backend.state().getJSONArray("savedSearches");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("owner").equals(owner))
				n++;
		return n;
	}

	/**
	 * Returns the first folder with that title, its CV ids as a JSON array string such as "[201]",
	 * or null when no folder has the title.
	 */
	private String folderCvs(String title) throws Exception {
		JSONArray all = backend.state().getJSONArray("folders");
		for (int i = 0; i < all.length(); i++) {
			JSONObject f = all.getJSONObject(i);
			if (f.getString("title").equals(title))
				return f.getJSONArray("cvs").toString();
		}
		return null;
	}
}
