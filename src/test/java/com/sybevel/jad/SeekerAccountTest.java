/*
 * Robolectric tests of the job seeker's account against a backend server started before each test.
 * They cover SmartPass sign-in through a redirect intent, sign-out, applications, alerts, profile,
 * session loss and the reminder service. Sign-in is driven by issuing a code at the backend and
 * delivering it to JSLogin with newIntent. Tests that need a signed-in seeker call signIn first.
 * The tokens are checked through the same obscured SESSION_STATE preferences the app writes.
 */
package com.sybevel.jad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.sybevel.jad.common.ObscuredSharedPreferences;
import com.sybevel.jad.employer.EmpHome;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.screens.AppliedJobDetail;
import com.sybevel.jad.screens.Home;
import com.sybevel.jad.screens.JSLogin;
import com.sybevel.jad.screens.JobAlerts;
import com.sybevel.jad.screens.JobApplication;
import com.sybevel.jad.screens.JobsList;
import com.sybevel.jad.screens.Login;
import com.sybevel.jad.screens.MyProfile;
import com.sybevel.jad.screens.NotificationSetting;
import com.sybevel.jad.services.NotificationReminderService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The job seeker's account: SmartPass sign-in, sign-out, applications, alerts, profile, reminders. */
@RunWith(RobolectricTestRunner.class)
public class SeekerAccountTest {

	private BackendServer backend;

	/**
	 * Only resets the shared AppModel and the logged-in flag; each test signs in, if at all, as
	 * the user it needs.
	 */
	@Before
	public void setUp() throws Exception {
		backend = BackendServer.start();
		Home.setUserLoggedIn(false);
		AppModel.getAppModel().clearUserData();
		AppModel.getAppModel().preferredLanguage = "en";
		AppModel.getAppModel().redirectServiceRequest = null;
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void smartPassSignInSavesTheTokensAndReturns() {
		// With key "emp" the register link is hidden.
		JSLogin employerSide = Screens.start(JSLogin.class, new Intent().putExtra("key", "emp"));
		assertEquals(View.GONE, employerSide.findViewById(R.id.link_to_register).getVisibility());

		// The controller is kept so that newIntent can later deliver the redirect to this same
		// screen.
		ActivityController<JSLogin> c = Robolectric.buildActivity(JSLogin.class, new Intent().putExtra("key", "user")).setup();
		JSLogin login = c.get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.link_to_register).getVisibility());
		login.findViewById(R.id.sp_btn).performClick();
		assertEquals("https://jobs.abudhabi.ae/en/login-type/?action=login", Screens.next(login).getDataString());
		login.findViewById(R.id.link_to_register).performClick();
		assertEquals("https://smartpass.government.ae/index-en.html/register", Screens.next(login).getDataString());

		// A valid code makes JSLogin save both tokens and finish. Because no next screen is
		// started, the user returns to where sign-in began.
		c.newIntent(redirect(backend.issueSmartPassCode("seeker")));
		Screens.waitFor(login::isFinishing);
		assertTrue(Home.isUserLoggedIn());
		assertFalse(session().getString("access_token", "").isEmpty());
		assertFalse(session().getString("id_token", "").isEmpty());
		assertNull(Screens.next(login));
	}

	/**
	 * A refused code must cost exactly one session request and leave the user signed out. A later
	 * good code must then add exactly one more.
	 */
	@Test
	public void aRefusedSmartPassCodeIsNotSentAgainAndAGoodOneThenSignsInOnce() {
		Home home = Screens.start(Home.class, new Intent());
		// Row 5 of the signed-out menu is "Sign in".
		Screens.clickRow((ListView) home.findViewById(R.id.main_list), 5);
		ActivityController<JSLogin> c = Robolectric.buildActivity(JSLogin.class, Screens.next(home)).setup();
		JSLogin login = c.get();
		c.newIntent(redirect("no-such-code"));
		Screens.waitFor(() -> login.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
		// Waits long enough for any repeated request to show up in the hit count.
		Screens.idleFor(500);
		assertEquals(1, backend.hits("/auth/sso_session/"));
		assertFalse(Home.isUserLoggedIn() || login.isFinishing());
		assertNull(Screens.next(login));

		c.newIntent(redirect(backend.issueSmartPassCode("seeker")));
		Screens.waitFor(login::isFinishing);
		Screens.idleFor(500);
		assertEquals(2, backend.hits("/auth/sso_session/"));
		assertTrue(Home.isUserLoggedIn());
	}

	/**
	 * Expired tokens are saved before Home starts. Home tries them exactly once, and no identity
	 * is set.
	 */
	@Test
	public void aSavedSmartPassTokenThatTheBackendRefusesCostsOneRequest() {
		session().edit().putString("access_token", "expired-token").putString("id_token", "expired-id").commit();
		Screens.start(Home.class, new Intent());
		Screens.waitFor(() -> backend.hits("/auth/sso_session/") == 1);
		Screens.idleFor(500);
		assertEquals(1, backend.hits("/auth/sso_session/"));
		assertNull(AppModel.getAppModel().userIdentity);
	}

	@Test
	public void anUnapprovedAccountGetsTheErrorAndStaysSignedOutAndAnEmployerGoesToEmpHome() {
		// The unapproved account gets the error dialog and JSLogin stays open.
		JSLogin pending = smartPass(backend.issueSmartPassCode("pending"));
		String error = pending.getString(R.string.login_error_msg);
		Screens.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && shadowOf(d).getMessage() != null && error.equals(shadowOf(d).getMessage().toString());
		});
		assertFalse(pending.isFinishing());
		Home home = Screens.start(Home.class, new Intent());
		assertTrue(Screens.texts(home.findViewById(R.id.main_list)).contains("Sign in"));

		JSLogin employer = smartPass(backend.issueSmartPassCode("employer"));
		// An employer account is sent on to EmpHome instead.
		assertEquals(EmpHome.class.getName(), nextOf(employer).getComponent().getClassName());
	}

	@Test
	public void signOutClearsTheSessionHereAndAtTheBackend() {
		signIn("seeker");
		// Clearing the identity makes Home's sign-in at start observable.
		AppModel.getAppModel().userIdentity = null;
		ActivityController<Home> c = Robolectric.buildActivity(Home.class, new Intent()).setup();
		Home home = c.get();
		// Home signs in again with the saved SmartPass token at start
		Screens.waitFor(() -> AppModel.getAppModel().userIdentity != null);
		assertTrue(Home.isUserLoggedIn());

		// Row 5 now signs out: both saved tokens are emptied and JSLogin is started for a seeker.
		Screens.clickRow((ListView) home.findViewById(R.id.main_list), 5);
		Intent next = Screens.next(home);
		assertEquals(JSLogin.class.getName(), next.getComponent().getClassName());
		assertEquals("user", next.getStringExtra("key"));
		assertEquals("", session().getString("access_token", ""));
		assertEquals("", session().getString("id_token", ""));
		// Pause and resume make Home rebuild its menu, which must show "Sign in" again.
		c.pause().resume();
		assertFalse(Home.isUserLoggedIn());
		assertTrue(Screens.texts(home.findViewById(R.id.main_list)).contains("Sign in"));

		// the backend no longer knows the session, and nothing saved signs in again
		MyProfile profile = Screens.start(MyProfile.class, new Intent());
		// With the backend session ended and no tokens saved, the profile sends the user to Login.
		assertEquals(Login.class.getName(), nextOf(profile).getComponent().getClassName());
	}

	@Test
	public void theEmployerRowSignsASmartPassSeekerOutForGood() {
		signIn("seeker");
		AppModel.getAppModel().userIdentity = null;
		ActivityController<Home> c = Robolectric.buildActivity(Home.class, new Intent()).setup();
		Screens.waitFor(() -> AppModel.getAppModel().userIdentity != null);

		// The employer row, tapped by a signed-in seeker, also ends the seeker's session, so Home
		// shows "Sign in" afterwards.
		Screens.clickRow((ListView) c.get().findViewById(R.id.main_list), 6);
		assertEquals(Login.class.getName(), Screens.next(c.get()).getComponent().getClassName());
		c.pause().resume();
		assertFalse(Home.isUserLoggedIn());
		assertTrue(Screens.texts(c.get().findViewById(R.id.main_list)).contains("Sign in"));
	}

	@Test
	public void jobApplicationsListActiveAndExpiredAndOpenTheDetail() {
		signIn("seeker");
		JobApplication apps = Screens.start(JobApplication.class, new Intent());
		ListView list = (ListView) apps.findViewById(R.id.job_application_list);
		Screens.waitFor(() -> Screens.texts(list).contains("Java Developer"));
		assertEquals("Java Developer\nGulf Energy - Abu Dhabi\nApplied on:\n2025-05-12\n", Screens.texts(list));

		// The expired tab shows the one expired application, marked with the viewed drawable.
		apps.findViewById(R.id.btn_expirejob).performClick();
		assertEquals("Data Analyst\nGulf Energy - Abu Dhabi\nApplied on:\n2025-03-05\n", Screens.texts(list));
		View expiredRow = list.getAdapter().getView(0, null, list);
		assertEquals(R.drawable.viewed, drawableOf((ImageView) expiredRow.findViewById(R.id.jobapp_viewed)));

		apps.findViewById(R.id.btn_activejob).performClick();
		// Tapping the active row passes the application's job id as an int extra.
		list.getAdapter().getView(0, null, list).performClick();
		Intent next = Screens.next(apps);
		assertEquals(103, next.getIntExtra("appliedJobId", 0));
		AppliedJobDetail detail = Screens.start(AppliedJobDetail.class, next);
		String shown = Screens.texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Java Developer\nGulf Energy - Abu Dhabi\nPosted on:\n2025-05-06\nApplied on:\n2025-05-12\n"
				+ "Status\nOther applicants:\n1\nApplications viewed by the employer:\n0\nYour application viewed:\nNot Yet\n"));
		// The progress image is checked by the resource it was created from.
		assertEquals(R.drawable.progress_3, drawableOf((ImageView) detail.findViewById(R.id.job_cv_rel_prog)));
	}

	@Test
	public void applicationsArrivingWhileTheEmptyExpiredTabShowsAreListedUnderActive() {
		signIn("seeker");
		ArrayList<Runnable> held = new ArrayList<Runnable>();
		// Async tasks are queued in held instead of run. The applications request thus waits until
		// after the expired tab is chosen.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		JobApplication apps = Screens.start(JobApplication.class, new Intent());
		ListView list = (ListView) apps.findViewById(R.id.job_application_list);
		apps.findViewById(R.id.btn_expirejob).performClick();
		// The expired tab has nothing to list yet, so the list is hidden.
		assertEquals(View.GONE, list.getVisibility());

		// The held request runs now. Its active application must show, and the header must switch
		// back to the active tab.
		held.forEach(Runnable::run);
		Screens.waitFor(() -> list.getAdapter() != null);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("Java Developer\nGulf Energy - Abu Dhabi\nApplied on:\n2025-05-12\n", Screens.texts(list));
		assertEquals(apps.getString(R.string.active_job), ((TextView) apps.findViewById(R.id.job_app_header_text)).getText().toString());
	}

	/**
	 * Unapplying closes the detail, removes the application at the backend, and leaves the active
	 * tab empty after the list reloads.
	 */
	@Test
	public void unApplyRemovesTheApplicationHereAndAtTheBackend() throws Exception {
		signIn("seeker");
		ActivityController<JobApplication> c = Robolectric.buildActivity(JobApplication.class, new Intent()).setup();
		JobApplication apps = c.get();
		ListView list = (ListView) apps.findViewById(R.id.job_application_list);
		Screens.waitFor(() -> Screens.texts(list).contains("Java Developer"));
		list.getAdapter().getView(0, null, list).performClick();
		AppliedJobDetail detail = Screens.start(AppliedJobDetail.class, Screens.next(apps));

		detail.findViewById(R.id.btnUnApply).performClick();
		Screens.waitFor(detail::isFinishing);
		// No stored application may still pair job 103 with this seeker.
		JSONArray applications = backend.state().getJSONArray("applications");
		for (int i = 0; i < applications.length(); i++) {
			JSONObject a = applications.getJSONObject(i);
			assertFalse(a.toString(), a.getInt("job") == 103 && a.getString("user").equals("seeker"));
		}

		// Pause and resume reload the applications from the backend.
		c.pause().resume();
		assertFalse(Screens.texts(list).contains("Java Developer"));
		apps.findViewById(R.id.btn_activejob).performClick();
		assertEquals("You have no applications to active jobs.",
				((TextView) apps.findViewById(R.id.no_active_or_expired_jobs)).getText().toString());
	}

	@Test
	public void jobAlertsListTheAlertsAndATapRunsItsSearch() {
		signIn("seeker");
		JobAlerts alerts = Screens.start(JobAlerts.class, new Intent());
		ListView list = (ListView) alerts.findViewById(R.id.job_alert_list);
		// Both alerts are listed, each with its keyword, last run and a count.
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Java jobs\nKeyword:\njava\nLast run:\n2025-05-07\n1\n"
				+ "Engineering in Abu Dhabi\nKeyword:\nengineer\nLast run:\n2025-05-01\n2\n", Screens.texts(list));

		// Tapping the second alert starts JobsList with that alert's keyword, region and request
		// code 2.
		list.getAdapter().getView(1, null, list).performClick();
		Intent next = Screens.next(alerts);
		assertEquals(JobsList.class.getName(), next.getComponent().getClassName());
		assertEquals("engineer", next.getStringExtra("searchKey"));
		assertEquals("ae,1,0", next.getStringExtra("regionIso"));
		assertEquals(2, next.getIntExtra("request_code", 0));
		JobsList jobs = Screens.start(JobsList.class, next);
		Screens.waitFor(() -> Screens.texts(jobs.getWindow().getDecorView()).contains("Senior Java Engineer"));
		String found = Screens.texts(jobs.getWindow().getDecorView());
		// The search results include matching jobs and exclude a job that does not match.
		assertTrue(found, found.contains("Field Engineer") && !found.contains("Safety Officer"));
	}

	@Test
	public void aSeekerWithNoApplicationsOrAlertsSeesTheEmptyTexts() {
		// A user with no applications or alerts sees an empty message on each screen.
		signIn("newcomer");
		JobApplication apps = Screens.start(JobApplication.class, new Intent());
		Screens.waitFor(() -> apps.findViewById(R.id.diplayMessage) != null);
		assertEquals("You have not applied for any job yet.", ((TextView) apps.findViewById(R.id.diplayMessage)).getText().toString());

		JobAlerts alerts = Screens.start(JobAlerts.class, new Intent());
		Screens.waitFor(() -> alerts.findViewById(R.id.diplayMessage) != null);
		assertEquals("You have no job alerts yet.", ((TextView) alerts.findViewById(R.id.diplayMessage)).getText().toString());
	}

	@Test
	public void myProfileShowsTheProfileFromTheBackend() {
		signIn("seeker");
		MyProfile profile = Screens.start(MyProfile.class, new Intent());
		Screens.waitFor(() -> Screens.texts(profile.getWindow().getDecorView()).contains("sara.haddad@example.com"));
		// A missing address is shown with a placeholder text.
		assertTrue(Screens.texts(profile.getWindow().getDecorView()).contains("My Profile\nseeker\nName\nSara\nHaddad\n"
				+ "Email\nsara.haddad@example.com\nPhone\n050-1234567\nAddress\nNo address given\n"));
	}

	@Test
	public void aSmartPassUserIsSignedInAgainAfterA401() {
		signIn("seeker");
		// With the backend's sessions gone, the profile's request is refused. The app must sign in
		// again with the saved token and still show the profile, without starting Login.
		backend.forgetSessions();
		MyProfile profile = Screens.start(MyProfile.class, new Intent());
		Screens.waitFor(() -> Screens.texts(profile.getWindow().getDecorView()).contains("sara.haddad@example.com"));
		assertNull(Screens.next(profile));
	}

	@Test
	public void afterTheSessionExpiresApplicationsAndAlertsShowOnceSignedInAgain() {
		signIn("seeker");
		// Sessions are dropped again before each screen, so both screens must recover on their
		// own.
		backend.forgetSessions();
		JobApplication apps = Screens.start(JobApplication.class, new Intent());
		Screens.waitFor(() -> Screens.texts(apps.getWindow().getDecorView()).contains("Java Developer"));

		backend.forgetSessions();
		JobAlerts alerts = Screens.start(JobAlerts.class, new Intent());
		Screens.waitFor(() -> Screens.texts(alerts.getWindow().getDecorView()).contains("Engineering in Abu Dhabi"));
	}

	@Test
	public void notificationSettingSwitchesRemindersAndTheServiceHonoursIt() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences(Home.PREFS, 0);
		long days = 24 * 60 * 60 * 1000L;
		// Reminders are on, and the last run was ten days ago.
		prefs.edit().putBoolean("enabled", true).putLong("lastRun", System.currentTimeMillis() - 10 * days).commit();
		NotificationSetting screen = Screens.start(NotificationSetting.class, new Intent());
		ImageView state = (ImageView) screen.findViewById(R.id.notification_image);
		assertEquals(R.drawable.on, drawableOf(state));

		button(screen, "Turn off").performClick();
		assertFalse(prefs.getBoolean("enabled", true));
		assertEquals(R.drawable.off, drawableOf(state));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// While turned off, starting the service must post nothing.
		Robolectric.buildService(NotificationReminderService.class).create().startCommand(0, 1);
		assertEquals(0, shadowOf(manager).size());

		button(screen, "Turn on").performClick();
		assertTrue(prefs.getBoolean("enabled", false));
		assertEquals(R.drawable.on, drawableOf(state));
		Robolectric.buildService(NotificationReminderService.class).create().startCommand(0, 1);
		assertEquals(0, shadowOf(manager).size()); // the app has just run

		// Four days is 4 × 86,400,000 = 345,600,000 ms ago. Now the service posts exactly one
		// reminder, which opens Home.
		prefs.edit().putLong("lastRun", System.currentTimeMillis() - 4 * days).commit();
		Robolectric.buildService(NotificationReminderService.class).create().startCommand(0, 1);
		assertEquals(1, shadowOf(manager).size());
		Notification reminder = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(Home.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** The browser's redirect back to the app with a SmartPass code. */
	private static Intent redirect(String code) {
		// A view intent with a custom-scheme URI carrying the code as a query parameter.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("jad://smartpass?code=" + code));
	}

	/** A sign-in screen that has received the redirect with this code. */
	private static JSLogin smartPass(String code) {
		// A seeker sign-in screen is set up first; the redirect then arrives as a new intent.
		ActivityController<JSLogin> c = Robolectric.buildActivity(JSLogin.class, new Intent().putExtra("key", "user")).setup();
		c.newIntent(redirect(code));
		return c.get();
	}

	private void signIn(String user) {
		JSLogin login = smartPass(backend.issueSmartPassCode(user));
		// JSLogin finishes once sign-in has succeeded.
		Screens.waitFor(login::isFinishing);
	}

	private static SharedPreferences session() {
		Context app = RuntimeEnvironment.getApplication();
		// The tokens are stored obscured, so they are read through the same wrapper over
		// SESSION_STATE.
		return new ObscuredSharedPreferences(app, app.getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE));
	}

	/** Waits for the screen to start another one. */
	private static Intent nextOf(Activity from) {
		Intent[] next = new Intent[1];
		Screens.waitFor(() -> (next[0] = Screens.next(from)) != null);
		return next[0];
	}

	private static int drawableOf(ImageView image) {
		// The resource id the shown drawable was created from.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private static View button(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The first view whose text matches. If none matches, ArrayList.get throws
		// IndexOutOfBoundsException.
		return found.get(0);
	}
}
