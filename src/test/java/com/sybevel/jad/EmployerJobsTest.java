/*
 * Robolectric tests of the employer's job screens: posting and editing a job, the paged my-jobs
 * lists, job detail, and applicants by status. A backend server is started before each test and
 * stopped after it. Each test begins with the employer signed in through the Login screen, so
 * signIn must reset the shared AppModel and the logged-in flag before it drives the login. The
 * tests drive screens through Screens, whose waits idle the main looper while backend requests
 * answer. They then check both what the screen shows and the backend's state, which the job helper
 * reads back by title.
 */
package com.sybevel.jad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServer;

import com.sybevel.jad.employer.CvsListNew;
import com.sybevel.jad.employer.EmpHome;
import com.sybevel.jad.employer.JobDetail;
import com.sybevel.jad.employer.MyJobs;
import com.sybevel.jad.employer.MyJobsList;
import com.sybevel.jad.employer.PostJob;
import com.sybevel.jad.employer.StatusListing;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.screens.Home;
import com.sybevel.jad.screens.Login;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The employer's jobs: post and edit a job, my jobs, job detail, applicants by status. */
@RunWith(RobolectricTestRunner.class)
public class EmployerJobsTest {

	/**
	 * Set in signIn and stopped in stop. The tests read its state and its per-path hit counts to
	 * check what the screens actually sent.
	 */
	private BackendServer server;

	/**
	 * The AppModel is reached through a static getter, so it can still hold a previous test's
	 * session, redirect or language. Every field the login path reads is reset before Login
	 * starts.
	 */
	@Before
	public void signIn() throws Exception {
		// Started first, because the login below already sends a request to it.
		server = BackendServer.start();
		// a spinner reports its selection when it is laid out, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Cleared so the login runs from the signed-out state rather than skipping ahead.
		Home.setUserLoggedIn(false);
		AppModel.getAppModel().clearUserData();
		AppModel.getAppModel().redirectServiceRequest = null;
		AppModel.getAppModel().preferredLanguage = "en";
		// Points the model at this test's Robolectric application.
		AppModel.getAppModel().applicationContext = RuntimeEnvironment.getApplication();
		AppModel.getAppModel().isFirstTime = false;
		// Login is started with an empty intent, then its two fields are filled as a user would.
		Login login = Screens.start(Login.class, new Intent());
		((EditText) login.findViewById(R.id.emp_name)).setText("employer");
		((EditText) login.findViewById(R.id.emp_password)).setText("employer-pass");
		// waitForNext polls until Login starts another screen. If the employer sign-in fails,
		// EmpHome is never started and every test here fails in setup.
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(EmpHome.class.getName(), waitForNext(login).getComponent().getClassName());
	}

	/**
	 * Clears the spinner property so it does not reach other test classes in the same JVM.
	 */
	@After
	public void stop() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		server.stop();
	}

	/**
	 * Covers three steps. The spinners fill from the backend. An empty submit marks the title with
	 * an error and shows each required-field hint. A filled submit stores the job and puts it
	 * first in MyJobsList.
	 */
	@Test
	public void postingAJobFillsTheListsMarksMissingFieldsAndListsTheJob() throws Exception {
		PostJob post = Screens.start(PostJob.class, new Intent());
		// The spinners fill asynchronously, and count returns 0 for a spinner without an adapter.
		// Without this wait the counts below would read 0.
		waitForLists(post);
		assertEquals(4, count(post, R.id.job_location));
		assertEquals(8, count(post, R.id.job_catogory));
		assertEquals(7, count(post, R.id.jb_residence_iso));
		assertEquals(3, count(post, R.id.questionnaire_select));

		// Submitting with nothing filled must be stopped by validation on the screen.
		post.findViewById(R.id.btnSubmit).performClick();
		assertNotNull(((EditText) post.findViewById(R.id.job_title)).getError());
		// One visibility check per required hint: location, category, role, level and date.
		for (int hint : new int[] { R.id.job_location_hint, R.id.job_catogory_hint, R.id.job_role_hint, R.id.job_level_hint, R.id.date_hint })
			assertEquals(View.VISIBLE, post.findViewById(hint).getVisibility());

		// fill picks location row 3, category row 1 and level row 3. The three backend fields
		// asserted below are what those rows send.
		fill(post, "Pipeline Inspector");
		post.findViewById(R.id.btnSubmit).performClick();
		// The success toast shows only after the post request has returned. Reading the backend
		// before it would race the request.
		Screens.waitFor(() -> "Job Post Successfully".equals(ShadowToast.getTextOfLatestToast()));
		// job throws an AssertionError if no stored job has this title.
		JSONObject posted = job(server, "Pipeline Inspector");
		assertEquals("ae,9,0", posted.getString("job_location"));
		assertEquals("1", posted.getString("job_category"));
		assertEquals("3", posted.getString("job_level"));

		// A new job is listed first, with zero applicants and zero views.
		MyJobsList jobs = Screens.start(MyJobsList.class, new Intent());
		ListView list = (ListView) jobs.findViewById(R.id.myjobs_list);
		Screens.waitFor(() -> list.getAdapter() != null);
		assertTrue(Screens.texts(list).startsWith("Pipeline Inspector\nApplicants: 0\nViews: 0\n"));
	}

	/**
	 * With the countries request configured to fail, submitting with every text field filled still
	 * shows the location hint, and no post request is made.
	 */
	@Test
	public void withoutTheCountriesSubmittingMarksTheLocationMissing() {
		server.fail("/countries/", 500, 1);
		PostJob post = Screens.start(PostJob.class, new Intent());
		// Unlike waitForLists, this does not wait on jb_citizen. It waits for the other two lists
		// and for exactly one countries hit.
		Screens.waitFor(() -> count(post, R.id.auto_response_body) > 0 && count(post, R.id.questionnaire_select) > 0
				&& server.hits("/countries/") == 1);
		// Lets any further request or late answer reach the screen before the submit, so the
		// checks see its settled state.
		Screens.idleFor(300);
		type(post, R.id.job_title, "Pipeline Inspector");
		type(post, R.id.job_description, "Inspect pipelines in the western region.");
		type(post, R.id.job_number_of_vacancies, "2");
		type(post, R.id.jb_skills, "inspection, safety");
		post.findViewById(R.id.btnSubmit).performClick();
		assertEquals(View.VISIBLE, post.findViewById(R.id.job_location_hint).getVisibility());
		// Zero post hits proves that validation stopped the submit before any request went out.
		assertEquals(0, server.hits("/job/post/"));
	}

	/**
	 * Active and inactive jobs are shown under separate tabs of the same ListView, and tapping a
	 * row passes the job id on.
	 */
	@Test
	public void myJobsListsActiveAndInactiveJobsApartAndARowOpensTheJob() {
		MyJobsList jobs = Screens.start(MyJobsList.class, new Intent());
		ListView list = (ListView) jobs.findViewById(R.id.myjobs_list);
		Screens.waitFor(() -> list.getAdapter() != null);
		// The active tab holds four of the five seeded jobs. The adapter also counts the footer
		// row.
		assertEquals(4 + 1, list.getAdapter().getCount()); // and the "more" footer
		String shown = Screens.texts(list);
		assertTrue(shown, shown.startsWith("Field Engineer\nApplicants: 3\nViews: 40\nExpires on: 2025-06-09\nStatus: Active\n"));
		assertFalse(shown.contains("Data Analyst"));

		// After tab2 the same ListView shows only the inactive job: one row plus the footer.
		jobs.findViewById(R.id.tab2).performClick();
		shown = Screens.texts(list);
		assertTrue(shown, shown.startsWith("Data Analyst\nApplicants: 1\nViews: 60\nExpires on: 2025-03-31\nStatus: Inactive\n"));
		assertEquals(1 + 1, list.getAdapter().getCount());

		// Row 0 is now the inactive job. Its id reaches JobDetail as the string extra job_id.
		Screens.clickRow(list, 0);
		Intent next = Screens.next(jobs);
		assertEquals(JobDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("113", next.getStringExtra("job_id"));
	}

	/**
	 * Posting six jobs gives ten active jobs plus the inactive seeded one, eleven in all. The
	 * first page holds the ten active ones, newest first. The eleventh, inactive job only appears
	 * under tab2 once more has loaded page two.
	 */
	@Test
	public void myJobsListShowsTenJobsThenTheEleventhAfterMore() {
		PostJob post = Screens.start(PostJob.class, new Intent());
		waitForLists(post);
		// The form is filled once. The loop then changes only the title, so the other fields and
		// picks carry over between posts.
		fill(post, "Welder");
		// Each successful post adds one toast. Waiting for baseline plus i makes each post finish
		// before the next click, so the titles are stored in order.
		int toasts = ShadowToast.shownToastCount();
		for (int i = 1; i <= 6; i++) { // with the five seeded ones, the employer has eleven jobs
			type(post, R.id.job_title, "Welder " + i);
			post.findViewById(R.id.btnSubmit).performClick();
			// A fresh local per iteration, because the lambda below can only capture an
			// effectively final value.
			int posted = toasts + i;
			Screens.waitFor(() -> ShadowToast.shownToastCount() == posted);
		}

		MyJobsList jobs = Screens.start(MyJobsList.class, new Intent());
		ListView list = (ListView) jobs.findViewById(R.id.myjobs_list);
		Screens.waitFor(() -> list.getAdapter() != null);
		String shown = Screens.texts(list);
		assertTrue(shown, shown.startsWith("Welder 6\n") && shown.endsWith("\nLoad more\n"));
		// Splitting on the status text and subtracting one counts its occurrences: ten active
		// rows.
		assertEquals(shown, 10, shown.split("Status: Active").length - 1);

		// Position 10 is the footer, right after the ten job rows.
		View more = list.getAdapter().getView(10, null, list);
		more.findViewById(R.id.footerTextView).performClick();
		// The footer's progress view hides when the page-two request has finished, successful or
		// not.
		Screens.waitFor(() -> more.findViewById(R.id.progressMoreJobs).getVisibility() != View.VISIBLE);
		// The active tab is unchanged, because page two only added the inactive job.
		assertEquals(shown, Screens.texts(list));
		jobs.findViewById(R.id.tab2).performClick();
		assertTrue(Screens.texts(list).startsWith("Data Analyst\nApplicants: 1\nViews: 60\nExpires on: 2025-03-31\nStatus: Inactive\n"));
	}

	/**
	 * The five seeded jobs fit on one page, so more returns nothing new. The rows must stay as
	 * they were and only the footer goes away.
	 */
	@Test
	public void moreAfterTheLastPageKeepsMyJobsListed() {
		MyJobsList jobs = Screens.start(MyJobsList.class, new Intent());
		ListView list = (ListView) jobs.findViewById(R.id.myjobs_list);
		Screens.waitFor(() -> list.getAdapter() != null);
		String shown = Screens.texts(list);
		// Position 4 is the footer after the four active rows.
		list.getAdapter().getView(4, null, list).findViewById(R.id.footerTextView).performClick();
		// Two hits: the first page and the more request.
		Screens.waitFor(() -> server.hits("/emp/job/myjobs/") == 2);
		Screens.idleFor(300);
		// The same rows, with the "Load more" line gone.
		assertEquals(shown.replace("Load more\n", ""), Screens.texts(list));
	}

	/**
	 * Uses MyJobs, which lists active and inactive jobs together. A failed page-two request must
	 * leave the footer usable so that a second tap fetches the page.
	 */
	@Test
	public void aFailedNextPageOfMyJobsIsAskedForAgain() throws Exception {
		// Adds six copies of the first stored job with ids 901 to 906. Each copy is parsed anew
		// from the original's text, so changing its id and title leaves the original untouched.
		server.change(state -> {
			JSONArray all = state.getJSONArray("jobs");
			for (int i = 1; i <= 6; i++) // with the five seeded ones, the employer has eleven jobs
				all.put(new JSONObject(all.getJSONObject(0).toString()).put("id", 900 + i).put("job_title", "Welder " + i));
		});
		MyJobs jobs = Screens.start(MyJobs.class, new Intent());
		ListView list = (ListView) jobs.findViewById(R.id.myjobs_list);
		Screens.waitFor(() -> list.getAdapter() != null);
		// The inactive job falls on page two, behind the ten on page one.
		assertFalse(Screens.texts(list).contains("Data Analyst"));

		// Configures the next my-jobs request to fail.
		server.fail("/emp/job/myjobs/", 500, 1);
		View more = list.getAdapter().getView(10, null, list);
		more.findViewById(R.id.footerTextView).performClick();
		Screens.waitFor(() -> more.findViewById(R.id.progressMoreJobs).getVisibility() != View.VISIBLE);
		// The second tap must ask for page two again; the inactive job then shows.
		more.findViewById(R.id.footerTextView).performClick();
		Screens.waitFor(() -> Screens.texts(list).contains("Data Analyst"));
	}

	/**
	 * Checks the detail of job 101 and the toggling of its active flag, both on screen and in the
	 * backend.
	 */
	@Test
	public void jobDetailShowsTheJobAndDeactivatesAndActivatesIt() throws Exception {
		JobDetail detail = openJob("101");
		assertEquals("Gulf Energy - Abu Dhabi", text(detail, R.id.jobRegionAndCompany));
		View activate = detail.findViewById(R.id.btnActivate);
		View deactivate = detail.findViewById(R.id.btnDeactivate);
		// For an active job only the deactivate button is shown.
		assertEquals(View.GONE, activate.getVisibility());

		deactivate.performClick();
		// The buttons swap only after the backend answers, so both visibilities are polled
		// together.
		Screens.waitFor(() -> activate.getVisibility() == View.VISIBLE && deactivate.getVisibility() == View.GONE);
		assertEquals(0, job(server, "Field Engineer").getInt("active"));

		activate.performClick();
		Screens.waitFor(() -> activate.getVisibility() == View.GONE && deactivate.getVisibility() == View.VISIBLE);
		assertEquals(1, job(server, "Field Engineer").getInt("active"));
	}

	/**
	 * The edit form opens pre-filled from job 101. Saving with a new title and year must leave
	 * every other stored field equal to the stored job read before the edit.
	 */
	@Test
	public void editOpensTheFormFilledAndSavingChangesTheJob() throws Exception {
		JSONObject before = job(server, "Field Engineer");
		JobDetail detail = openJob("101");
		detail.findViewById(R.id.btnEditJob).performClick();
		// The edit button starts PostJob with the same job_id extra.
		Intent edit = Screens.next(detail);
		assertEquals("101", edit.getStringExtra("job_id"));

		PostJob post = Screens.start(PostJob.class, edit);
		assertEquals("Edit Job", text(post, R.id.header_txt));
		assertEquals("Field Engineer", text(post, R.id.job_title));
		// The text fields are filled at once when the form is created, while the spinners need
		// their lists first. Hence the waits below.
		assertEquals("3", text(post, R.id.jb_min_work_experience));
		assertEquals("8", text(post, R.id.jb_max_work_experience));
		waitForLists(post);
		Screens.waitFor(() -> "Oil and Gas".equals(selected(post, R.id.job_catogory))
				&& "Mid Career".equals(selected(post, R.id.job_level)) && "United Arab Emirates".equals(selected(post, R.id.jb_residence_iso)));
		// Read once the other three spinners show their stored values.
		assertEquals("Abu Dhabi", selected(post, R.id.job_location));

		type(post, R.id.job_title, "Senior Field Engineer");
		pick(post, R.id.job_year, 2);
		post.findViewById(R.id.btnSubmit).performClick();
		// the request's progress dialog is an AlertDialog too: wait for the one with a message
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
		AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The job has been saved.", shadowOf(saved).getMessage().toString());
		// Finding the job by its new title also proves that the title change was stored.
		JSONObject job = job(server, "Senior Field Engineer");
		// the seeded year is past and no longer offered, so it is picked anew above
		for (String key : (Iterable<String>) before::keys)
			if (!key.equals("job_title") && !key.equals("jb_year"))
				assertEquals(key, before.get(key).toString(), job.get(key).toString());
	}

	/**
	 * The status screen shows a count per status for a job, and each status row opens the
	 * applicants with that status.
	 */
	@Test
	public void theStatusesWithTheirCountsListTheApplicantsCvs() {
		MyJobsList jobs = Screens.start(MyJobsList.class, new Intent());
		ListView list = (ListView) jobs.findViewById(R.id.myjobs_list);
		Screens.waitFor(() -> list.getAdapter() != null);
		// Row 0 is the job with three applicants; its CV-status button starts StatusListing.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnCvStatus).performClick();
		Intent statuses = waitForNext(jobs);
		assertEquals(StatusListing.class.getName(), statuses.getComponent().getClassName());

		StatusListing listing = Screens.start(StatusListing.class, statuses);
		ListView rows = (ListView) listing.findViewById(R.id.JobStatuslistview);
		// The counts 1, 1, 1 and 0 add up to the three applicants shown for that job.
		assertEquals("New\nCVs: 1\nViewed\nCVs: 1\nShortlisted\nCVs: 1\nNot suitable\nCVs: 0\n", Screens.texts(rows));
		// Row 2 is the shortlisted status.
		Screens.clickRow(rows, 2);
		Intent cvs = Screens.next(listing);
		assertEquals(CvsListNew.class.getName(), cvs.getComponent().getClassName());

		CvsListNew shortlisted = Screens.start(CvsListNew.class, cvs);
		// Waits for the shortlisted applicant's name, then checks that an applicant with another
		// status is absent.
		Screens.waitFor(() -> Screens.texts(shortlisted.getWindow().getDecorView()).contains("Faisal Qasim"));
		assertFalse(Screens.texts(shortlisted.getWindow().getDecorView()).contains("Rami Aziz"));
	}

	/**
	 * Two requests for page 1 on a second opening must not list any job twice.
	 */
	@Test
	public void myJobsListsTheSameJobsOnceEachTimeItOpens() {
		MyJobs jobs = Screens.start(MyJobs.class, new Intent());
		ListView list = (ListView) jobs.findViewById(R.id.myjobs_list);
		Screens.waitFor(() -> list.getAdapter() != null);
		String shown = Screens.texts(list);
		assertTrue(shown, shown.startsWith("Field Engineer\nApplicants: 3\nViews: 40\nExpires on: 2025-06-09\nStatus: Active\n"));
		// A split limit of -1 keeps trailing empty strings, so the count is exact: five jobs, each
		// listed once.
		assertEquals(5, shown.split("Status: ", -1).length - 1);
		assertTrue(shown, shown.contains("Data Analyst\nApplicants: 1\nViews: 60\nExpires on: 2025-03-31\nStatus: Inactive\n"));

		// opened again, onCreate and onResume each ask for page 1, each behind a progress dialog
		int dialogs = ShadowDialog.getShownDialogs().size();
		MyJobs again = Screens.start(MyJobs.class, new Intent());
		// Both requests are done once two more dialogs have been shown and the latest is closed.
		Screens.waitFor(() -> ShadowDialog.getShownDialogs().size() == dialogs + 2 && !ShadowDialog.getLatestDialog().isShowing());
		// The same text as the first opening means neither answer appended duplicates.
		assertEquals(shown, Screens.texts(again.findViewById(R.id.myjobs_list)));
	}

	/**
	 * Each employer screen is started with Arabic chosen and driven through the same views the
	 * English tests use. A missing view would fail here.
	 */
	@Test
	public void theArabicScreensHaveEveryViewTheCodeUses() {
		// Set before any screen starts, so every screen below is created under Arabic.
		AppModel.getAppModel().preferredLanguage = "ar";
		PostJob post = Screens.start(PostJob.class, new Intent());
		waitForLists(post);
		MyJobsList jobs = Screens.start(MyJobsList.class, new Intent());
		Screens.waitFor(() -> ((ListView) jobs.findViewById(R.id.myjobs_list)).getAdapter() != null);
		JobDetail detail = openJob("101");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnDeactivate).getVisibility());
		detail.findViewById(R.id.btnEditJob).performClick();
		assertEquals("Field Engineer", text(Screens.start(PostJob.class, Screens.next(detail)), R.id.job_title));
		MyJobs all = Screens.start(MyJobs.class, new Intent());
		Screens.waitFor(() -> ((ListView) all.findViewById(R.id.myjobs_list)).getAdapter() != null);
	}

	// ------------------------------------------------------------------ helpers

	private static JobDetail openJob(String id) {
		// The intent names JobDetail explicitly and carries the id as the string extra job_id.
		JobDetail detail = Screens.start(JobDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), JobDetail.class).putExtra("job_id", id));
		// The title view stays empty until the detail has arrived, so a non-empty title marks the
		// screen as loaded.
		Screens.waitFor(() -> text(detail, R.id.jobTitle).length() > 0);
		return detail;
	}

	/** Until the countries, the server's lists and the questionnaires have arrived. */
	private static void waitForLists(PostJob post) {
		// Each spinner has no adapter until its list arrives; count then reports 0.
		Screens.waitFor(() -> count(post, R.id.jb_citizen) > 0 && count(post, R.id.auto_response_body) > 0
				&& count(post, R.id.questionnaire_select) > 0);
	}

	/**
	 * Returns 0 for a spinner without an adapter, so waits can poll before the list has arrived.
	 */
	private static int count(Activity a, int spinner) {
		Spinner s = (Spinner) a.findViewById(spinner);
		return s.getAdapter() == null ? 0 : s.getAdapter().getCount();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** Fills the fields a job needs, as a user would. */
	private static void fill(PostJob post, String title) {
		type(post, R.id.job_title, title);
		type(post, R.id.job_description, "Inspect pipelines in the western region.");
		type(post, R.id.job_number_of_vacancies, "2");
		type(post, R.id.jb_skills, "inspection, safety");
		// Row positions are fixed here. The posting test ties location 3, category 1 and level 3
		// to the values the backend stores.
		pick(post, R.id.job_location, 3);
		pick(post, R.id.job_catogory, 1);
		pick(post, R.id.job_role, 1);
		pick(post, R.id.job_level, 3);
		pick(post, R.id.job_year, 2);
	}

	/** The text the closed spinner shows. */
	private static String selected(Activity a, int id) {
		// Returns null when the spinner shows no view or its view is not a TextView.
		View v = ((Spinner) a.findViewById(id)).getSelectedView();
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	/** Picks a row as the user would, and waits until the spinner shows (and reports) it. */
	private static void pick(Activity a, int id, int position) {
		Spinner s = (Spinner) a.findViewById(id);
		// The wanted text is read from the adapter before selecting, then compared with the view
		// the closed spinner shows.
		String want = ((TextView) s.getAdapter().getView(position, null, s)).getText().toString();
		s.setSelection(position);
		Screens.waitFor(() -> want.equals(selected(a, id)));
		// One more idle of the main looper, so the spinner's selection callback, which is posted,
		// runs before the caller goes on.
		Screens.waitFor(() -> true);
	}

	private static Intent waitForNext(Activity from) {
		// A one-element array, because a lambda cannot assign to a local. It keeps the intent once
		// it is non-null.
		Intent[] next = new Intent[1];
		Screens.waitFor(() -> (next[0] = Screens.next(from)) != null);
		return next[0];
	}

	/** The backend's job with this title. */
	private static JSONObject job(BackendServer server, String title) throws Exception {
		// A linear search returning the first job with this title. optString yields an empty
		// string when a job has no title.
		JSONArray jobs = server.state().getJSONArray("jobs");
		for (int i = 0; i < jobs.length(); i++)
			if (jobs.getJSONObject(i).optString("job_title").equals(title))
				return jobs.getJSONObject(i);
		throw new AssertionError("no job " + title);
	}
}
