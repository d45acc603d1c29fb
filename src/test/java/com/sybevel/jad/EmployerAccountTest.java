/*
 * Robolectric tests for the employer's account screens, each run against a BackendServer started
 * in setup and stopped in teardown. Setup resets the static login and employer flags and AppModel
 * fields, gives AppModel the application context, and turns on real spinner selection. With real
 * selection a drop-down pick reaches its listener only at the next layout, so pick and settle idle
 * the main looper after each change. Tests change the server's state or make paths fail to reach
 * edge cases, wait with Screens.waitFor for asynchronous replies, and check both the screens and
 * server.state(). Helpers type into fields, read texts and list counts, and find rows in the
 * server's JSON tables.
 */
package com.sybevel.jad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServer;

import com.sybevel.jad.common.ObscuredSharedPreferences;
import com.sybevel.jad.employer.EditCompany;
import com.sybevel.jad.employer.EditProfile;
import com.sybevel.jad.employer.EmpHome;
import com.sybevel.jad.employer.FolderMainActivity;
import com.sybevel.jad.employer.ForgotPassword;
import com.sybevel.jad.employer.MyAccount;
import com.sybevel.jad.employer.MyJobsList;
import com.sybevel.jad.employer.PostJob;
import com.sybevel.jad.employer.Registration;
import com.sybevel.jad.employer.SavedSearches;
import com.sybevel.jad.employer.SearchCv;
import com.sybevel.jad.employer.ViewProfile;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.screens.Home;
import com.sybevel.jad.screens.Login;

import java.time.Duration;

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
import org.robolectric.shadows.ShadowToast;

/** The employer's account: sign-in, registration, forgotten password, home, profile and company. */
@RunWith(RobolectricTestRunner.class)
public class EmployerAccountTest {

	/**
	 * Started fresh in setUp for each test, so state changes and failures set with change and fail
	 * do not carry over.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		// Home's login and employer flags are static, so they are reset before each test.
		Home.setUserLoggedIn(false);
		Home.setEmployeeType(false);
		AppModel.getAppModel().clearUserData();
		AppModel.getAppModel().redirectServiceRequest = null;
		AppModel.getAppModel().preferredLanguage = "en";
		// isUpdateProfile is static AppModel state, reset so one test's setting does not reach the
		// next.
		AppModel.getAppModel().isUpdateProfile = false;
		// Home sets it when the app starts; the employer screens' lists and toasts read it
		AppModel.getAppModel().applicationContext = RuntimeEnvironment.getApplication();
		// drop-down lists tell their listener of a pick at their next layout, with the row shown, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void tearDown() {
		// Cleared so the real spinner selection setting does not reach test classes that run
		// later.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		server.stop();
	}

	@Test
	public void employerSignsInAndHomeThenCountsHimAsASignedInEmployer() {
		// signIn returns the intent Login started; an employer account is sent to EmpHome.
		assertEquals(EmpHome.class.getName(), signIn("employer", "employer-pass").getComponent().getClassName());

		Home home = Screens.start(Home.class, new Intent());
		// Home reads the flags set at sign-in; row 6 of its menu then opens EmpHome.
		assertTrue(Home.isUserLoggedIn() && Home.isEmployer);
		Screens.clickRow((ListView) home.findViewById(R.id.main_list), 6);
		assertEquals(EmpHome.class.getName(), Screens.next(home).getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheLoginErrorAndStaysOnLogin() {
		Login login = typeAndSignIn("employer", "not-the-password");
		// The toast comes with the backend's reply, so the test waits for any toast before
		// comparing it with the login error string.
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
		// A failed sign-in starts no screen and leaves Login open.
		assertNull(Screens.next(login));
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerFillsTheListsMarksMissingFieldsAndCreatesAnEmployerWhoCanSignIn() throws Exception {
		Registration reg = Screens.start(Registration.class, new Intent());
		// The date-range and located-at country lists come from the backend; waiting for both
		// means the form's lists have loaded.
		Screens.waitFor(() -> count(reg, R.id.init_purchase_date_range) > 1 && count(reg, R.id.ha_country) > 1);
		assertEquals(3, count(reg, R.id.company_type));
		assertEquals(8, count(reg, R.id.corp_type));
		assertEquals(6, count(reg, R.id.corp_size));
		assertEquals(4, count(reg, R.id.ci_interest));
		assertEquals(7, count(reg, R.id.wa_country));

		// Submitting the empty form sets an error on the username field and shows the hint views
		// under drop-downs that have no pick.
		reg.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Required", ((EditText) reg.findViewById(R.id.username)).getError().toString());
		assertEquals(View.VISIBLE, reg.findViewById(R.id.wa_country_hint).getVisibility());
		assertEquals(View.VISIBLE, reg.findViewById(R.id.corp_type_hint).getVisibility());

		// Picking a hiring country loads its cities, so the wait is for that city list to fill.
		pick(reg, R.id.wa_country, 1);
		Screens.waitFor(() -> count(reg, R.id.wa_city) > 0);
		Spinner waCity = (Spinner) reg.findViewById(R.id.wa_city);
		assertEquals("Abu Dhabi", waCity.getItemAtPosition(1));
		// The last city row is Other, and picking it shows the free-text city field.
		pick(reg, R.id.wa_city, count(reg, R.id.wa_city) - 1);
		assertEquals("Other", waCity.getSelectedItem());
		assertEquals(View.VISIBLE, reg.findViewById(R.id.wa_city_other).getVisibility());
		// located in Saudi Arabia, Jeddah; hiring in the UAE, Dubai
		pick(reg, R.id.wa_country, 2);
		// The city list is replaced for the new country; waiting for row 2 to read Jeddah avoids
		// picking from the old list.
		Screens.waitFor(() -> "Jeddah".equals(waCity.getItemAtPosition(2)));
		pick(reg, R.id.wa_city, 2);
		pick(reg, R.id.ha_country, 1);
		Screens.waitFor(() -> count(reg, R.id.ha_city) > 0);
		pick(reg, R.id.ha_city, 2);
		assertEquals(EmpHome.class.getName(), submitTheRest(reg, "desert_hr", "Desert Logistics").getComponent().getClassName());
		Home home = Screens.start(Home.class, new Intent());
		assertTrue(Home.isUserLoggedIn() && Home.isEmployer);
		Screens.clickRow((ListView) home.findViewById(R.id.main_list), 6);
		assertEquals(EmpHome.class.getName(), Screens.next(home).getComponent().getClassName());
		// The row is found by company name in the server's companies table.
		JSONObject company = row(server.state().getJSONArray("companies"), "group_name", "Desert Logistics");
		assertEquals("sa", company.getString("country"));
		// Picking city position 2 is stored as "sa,2,0" for the located-at city and "ae,2,0" for
		// the hiring city; corp_type stores its picked position, 2.
		assertEquals("sa,2,0", company.getString("city"));
		assertEquals("ae,2,0", company.getString("hire_city"));
		assertEquals("2", company.getString("corp_type"));

		// The new account signs in with the password submitTheRest typed, which shows it was
		// stored.
		assertEquals(EmpHome.class.getName(), signIn("desert_hr", "dune-pass").getComponent().getClassName());
	}

	@Test
	public void aLocatedAtCityTypedUnderOtherIsRegisteredWithTheCompany() throws Exception {
		Registration reg = Screens.start(Registration.class, new Intent());
		Screens.waitFor(() -> count(reg, R.id.init_purchase_date_range) > 1 && count(reg, R.id.ha_country) > 1);
		pick(reg, R.id.wa_country, 2);
		Screens.waitFor(() -> count(reg, R.id.wa_city) > 0);
		// The last city row is Other, which shows the free-text field the typed city goes into.
		pick(reg, R.id.wa_city, count(reg, R.id.wa_city) - 1);
		type(reg, R.id.wa_city_other, "Al Khobar");
		pick(reg, R.id.ha_country, 1);
		Screens.waitFor(() -> count(reg, R.id.ha_city) > 0);
		pick(reg, R.id.ha_city, 2);
		assertEquals(EmpHome.class.getName(), submitTheRest(reg, "khobar_hr", "Khobar Freight").getComponent().getClassName());
		// The typed city is saved with the company as city_text.
		assertEquals("Al Khobar", row(server.state().getJSONArray("companies"), "group_name", "Khobar Freight").getString("city_text"));
	}

	@Test
	public void forgotPasswordSendsTheMailAndShowsTheAnswer() throws Exception {
		ForgotPassword screen = Screens.start(ForgotPassword.class, new Intent());
		type(screen, R.id.other_email, "omar.khalil@example.com");
		screen.findViewById(R.id.btnSubmit).performClick();

		// The answer dialog appears once the backend replies, so the wait compares only its first
		// word.
		Screens.waitFor(() -> dialogText().startsWith("Instructions"));
		assertEquals("Instructions to reset your password have been sent to omar.khalil@example.com.", dialogText());
		// The server's outbox holds the mail, sent to the typed address and naming the employer
		// account it belongs to.
		JSONObject mail = row(server.state().getJSONArray("outbox"), "to", "omar.khalil@example.com");
		assertEquals("employer", mail.getString("username"));
	}

	@Test
	public void employerHomeRowsOpenTheirScreensAndTheLabelSwitchesLanguage() {
		// EmpHome lists its rows without a sign-in; each of the six rows starts the screen at the
		// same index of opens.
		EmpHome home = Screens.start(EmpHome.class, new Intent());
		ListView rows = (ListView) home.findViewById(R.id.emp_list);
		assertEquals("Search CVs\nMy Jobs\nMy Account\nPost a Job\nSaved Searches\nCV Folders\n", Screens.texts(rows));
		Class<?>[] opens = { SearchCv.class, MyJobsList.class, ViewProfile.class, PostJob.class, SavedSearches.class,
				FolderMainActivity.class };
		for (int i = 0; i < opens.length; i++) {
			Screens.clickRow(rows, i);
			assertEquals(opens[i].getName(), Screens.next(home).getComponent().getClassName());
		}

		// A tap on the language label stores "ar" in the default preferences, relabels itself
		// English and rebuilds the list in Arabic.
		home.findViewById(R.id.text_view_language_emp).performClick();
		assertEquals("ar", PreferenceManager.getDefaultSharedPreferences(home).getString("preferredLanguage", null));
		assertEquals("English", text(home, R.id.text_view_language_emp));
		assertTrue(Screens.texts(home.findViewById(R.id.emp_list)).contains("حسابي"));
		// A second tap switches back, setting AppModel's language to "en" and listing the rows in
		// English again.
		home.findViewById(R.id.text_view_language_emp).performClick();
		assertEquals("en", AppModel.getAppModel().preferredLanguage);
		assertTrue(Screens.texts(home.findViewById(R.id.emp_list)).contains("My Account"));
	}

	@Test
	public void viewProfileListsTheProfileAndShowsTheCompanyWithEditForTheGroupAdmin() {
		signIn("employer", "employer-pass");
		ViewProfile screen = Screens.start(ViewProfile.class, new Intent());
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.view_profile_container);
		// Ten profile rows and one admin check mean both requests have answered; idleFor then lets
		// any late reply run before the button is checked.
		Screens.waitFor(() -> rows.getChildCount() == 10 && server.hits("/emp/check_group_admin/") == 1);
		Screens.idleFor(300);
		// the profile tab offers only the profile's edit button
		assertEquals(View.GONE, screen.findViewById(R.id.btnEditCompany).getVisibility());
		assertEquals("First Name\nOmar\nLast Name\nKhalil\nNationality\nJordan\nDate of Birth\n12 April 1985\n"
				+ "Gender\nMale\nTitle\nHR Manager\nCountry of Residence\nUnited Arab Emirates\nCity\nAbu Dhabi\n"
				+ "Email\nomar.khalil@example.com\nMobile\n050-7654321\n", Screens.texts(rows));

		// The company tab loads the company, and the admin check shows its edit button for the
		// group admin.
		screen.findViewById(R.id.tab2).performClick();
		Screens.waitFor(() -> text(screen, R.id.group_name).equals("Gulf Energy")
				&& screen.findViewById(R.id.btnEditCompany).getVisibility() == View.VISIBLE);
		String company = Screens.texts(screen.findViewById(R.id.view_Company_container));
		assertTrue(company, company.startsWith("Gulf Energy\nOil and Gas\n201-500 employees\n"));
		assertTrue(company, company.contains("United Arab Emirates\nAbu Dhabi\n"));
	}

	@Test
	public void editCompanyIsHiddenFromAnEmployerWhoIsNotTheGroupAdmin() {
		// A recruiter of the same company is not its group admin, so the edit button stays hidden
		// once the company shows.
		signIn("recruiter", "recruiter-pass");
		ViewProfile screen = Screens.start(ViewProfile.class, new Intent());
		screen.findViewById(R.id.tab2).performClick();
		Screens.waitFor(() -> text(screen, R.id.group_name).equals("Gulf Energy")
				&& screen.findViewById(R.id.btnEditCompany).getVisibility() == View.GONE);

		// nor when the company cannot be had, so that nobody asks whether he is its admin
		server.fail("/emp/get_company_profile/", 500, 2);
		// The count of 4 includes the first screen's company requests; idleFor then lets any late
		// reply run before the button is checked.
		ViewProfile failed = Screens.start(ViewProfile.class, new Intent());
		failed.findViewById(R.id.tab2).performClick();
		Screens.waitFor(() -> server.hits("/emp/get_company_profile/") == 4);
		Screens.idleFor(300);
		assertEquals(View.GONE, failed.findViewById(R.id.btnEditCompany).getVisibility());
	}

	@Test
	public void editProfileIsPrefilledListsErrorsAndUpdatesTheProfile() {
		signIn("employer", "employer-pass");
		// Built with a controller so the view can be paused and resumed after the edit, which
		// reloads the profile.
		ActivityController<ViewProfile> view = Robolectric.buildActivity(ViewProfile.class, new Intent()).setup();
		LinearLayout rows = (LinearLayout) view.get().findViewById(R.id.view_profile_container);
		Screens.waitFor(() -> rows.getChildCount() == 10);
		view.get().findViewById(R.id.btnSubmit).performClick();
		EditProfile edit = Screens.start(EditProfile.class, Screens.next(view.get()));
		assertEquals("Omar", text(edit, R.id.fname));
		assertEquals("HR Manager", text(edit, R.id.contact_title));
		assertEquals("Abu Dhabi", text(edit, R.id.ha_city_text));
		// The mobile number is prefilled without the prefix the profile view shows.
		assertEquals("7654321", text(edit, R.id.mobile_phone));
		// The city spinner is set only after its list has loaded; settle then lets the other
		// spinners' selection listeners run.
		Screens.waitFor(() -> "Abu Dhabi".equals(((Spinner) edit.findViewById(R.id.ha_city_code)).getSelectedItem()));
		settle();
		assertEquals("Jordan", ((Spinner) edit.findViewById(R.id.nationality)).getSelectedItem());
		// The stored birth date is split across three spinners; the month spinner holds its
		// number, 4.
		assertEquals("12-4-1985", selected(edit, R.id.birth_day) + "-" + selected(edit, R.id.birth_month) + "-"
				+ selected(edit, R.id.birth_year));

		// Emptying the two required fields gives one alert with one line for each.
		type(edit, R.id.contact_title, "");
		type(edit, R.id.mobile_phone, "");
		edit.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Enter Title\nEnter Mobile number\n", dialogText());

		type(edit, R.id.contact_title, "Head of Recruitment");
		type(edit, R.id.mobile_phone, "7654321");
		edit.findViewById(R.id.btnSubmit).performClick();
		Screens.waitFor(edit::isFinishing);
		// Pausing and resuming ViewProfile makes it load the profile again, now with the new
		// title.
		view.pause().resume();
		Screens.waitFor(() -> Screens.texts(rows).contains("Title\nHead of Recruitment\n"));
		// The birth date must come back unchanged after the save.
		assertTrue(Screens.texts(rows).contains("Date of Birth\n12 April 1985\n"));
	}

	@Test
	public void inArabicEditProfileShowsTheStoredBirthMonth() throws Exception {
		// change edits the server's state: the employer's birthdate becomes "1985-7-12", month 7
		// instead of 4.
		server.change(state -> row(state.getJSONArray("users"), "username", "employer").put("birthdate", "1985-7-12"));
		signIn("employer", "employer-pass");
		// Set after sign-in, so the profile screens open in Arabic while the spinners must still
		// select day 12, month 7 and year 1985.
		AppModel.getAppModel().preferredLanguage = "ar";
		ViewProfile view = Screens.start(ViewProfile.class, new Intent());
		LinearLayout rows = (LinearLayout) view.findViewById(R.id.view_profile_container);
		Screens.waitFor(() -> rows.getChildCount() == 10);
		view.findViewById(R.id.btnSubmit).performClick();
		EditProfile edit = Screens.start(EditProfile.class, Screens.next(view));
		assertEquals("12-7-1985", selected(edit, R.id.birth_day) + "-" + selected(edit, R.id.birth_month) + "-"
				+ selected(edit, R.id.birth_year));
	}

	@Test
	public void editCompanyIsPrefilledAndUpdatesTheCompany() throws Exception {
		signIn("employer", "employer-pass");
		ActivityController<ViewProfile> view = Robolectric.buildActivity(ViewProfile.class, new Intent()).setup();
		ViewProfile screen = view.get();
		EditCompany edit = openEditCompany(screen);
		assertEquals("Gulf Energy", text(edit, R.id.group_name));
		assertEquals("Corniche Road", text(edit, R.id.address1));
		// The phone's area code and the fax number are prefilled in separate fields.
		assertEquals("02", text(edit, R.id.mobile_phone_area_code));
		assertEquals("5551235", text(edit, R.id.fax_number));
		// Waits until the city is selected and the size list has loaded, then settle runs the
		// pending selection listeners.
		Screens.waitFor(() -> "Abu Dhabi".equals(((Spinner) edit.findViewById(R.id.city)).getSelectedItem())
				&& count(edit, R.id.corp_size) > 1);
		settle();

		// Texts with & and + check that such characters reach the server and come back unchanged.
		type(edit, R.id.group_profile, "Oil & gas + power services.");
		type(edit, R.id.address1, "Tower 3 & 4, Floor 9");
		type(edit, R.id.group_yt, "youtube.example/gulfenergy");
		type(edit, R.id.mobile_phone_ext, "21");
		type(edit, R.id.fax_ext, "22");
		edit.findViewById(R.id.btnSubmit).performClick();
		Screens.waitFor(edit::isFinishing);
		// Resuming ViewProfile reloads the company, which must show the saved texts.
		view.pause().resume();
		Screens.waitFor(() -> text(screen, R.id.group_profile).equals("Oil & gas + power services."));
		assertEquals("Tower 3 & 4, Floor 9", text(screen, R.id.address1));
		assertEquals("youtube.example/gulfenergy", text(screen, R.id.yt));
		// The phone and fax extensions are checked in the server's record.
		JSONObject saved = row(server.state().getJSONArray("companies"), "group_name", "Gulf Energy");
		assertEquals("21", saved.getString("phone_ext"));
		assertEquals("22", saved.getString("fax_ext"));
		String company = Screens.texts(screen.findViewById(R.id.view_Company_container));
		// The company's other fields must be unchanged by the save.
		assertTrue(company, company.startsWith("Gulf Energy\nOil and Gas\n201-500 employees\n"));
		assertTrue(company, company.contains("United Arab Emirates\nAbu Dhabi\n"));
	}

	@Test
	public void editCompanySavesWithoutTheCitiesAndWithNoCompanySizes() throws Exception {
		signIn("employer", "employer-pass");
		// The city list request fails once and the company size list is emptied, and the editor
		// must still save.
		server.fail("/cities/", 500, 1);
		server.change(state -> state.getJSONObject("lists").put("company_size", new JSONArray()));
		ViewProfile screen = Screens.start(ViewProfile.class, new Intent());
		EditCompany edit = openEditCompany(screen);
		// Waits for the type list and the single failed city request, so the submit happens with
		// both loads finished.
		Screens.waitFor(() -> count(edit, R.id.corp_type) > 1 && server.hits("/cities/") == 1);
		settle();

		edit.findViewById(R.id.btnSubmit).performClick();
		Screens.waitFor(edit::isFinishing);
		// With no type picked, the saved corp_type is "1".
		assertEquals("1", row(server.state().getJSONArray("companies"), "group_name", "Gulf Energy").getString("corp_type"));
	}

	@Test
	public void employerSignsOutFromHome() {
		signIn("employer", "employer-pass");
		// Built with a controller so Home can be paused and resumed after the sign-out to rebuild
		// its menu.
		ActivityController<Home> c = Robolectric.buildActivity(Home.class, new Intent()).setup();
		ListView menu = (ListView) c.get().findViewById(R.id.main_list);
		assertTrue(Screens.texts(menu).contains("Sign out"));
		// Row 5 is Sign out for a signed-in employer.
		Screens.clickRow(menu, 5);

		Intent next = Screens.next(c.get());
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		// Login is started with the "emp" key, as typeAndSignIn does for the employer form.
		assertEquals("emp", next.getStringExtra("key"));
		Context app = RuntimeEnvironment.getApplication();
		// The session file is read through ObscuredSharedPreferences; its username has been set to
		// "".
		assertEquals("", new ObscuredSharedPreferences(app, app.getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE))
				.getString("username", null));
		c.pause().resume();
		// After pause and resume Home counts the user as signed out and offers Sign in.
		assertFalse(Home.isUserLoggedIn());
		assertTrue(Screens.texts((ListView) c.get().findViewById(R.id.main_list)).contains("Sign in"));
	}

	@Test
	public void myAccountShowsItsScreen() {
		MyAccount screen = Screens.start(MyAccount.class, new Intent());
		// MyAccount's content holds only its title text.
		assertEquals("My Account\n", Screens.texts(screen.findViewById(android.R.id.content)));
	}

	/** Picks the company's lists, types the rest of the registration form and submits it: the screen it opens. */
	private static Intent submitTheRest(Registration reg, String username, String company) {
		// Each of the five company drop-downs gets position 2, with settle after each pick so its
		// listener runs.
		for (int list : new int[] { R.id.company_type, R.id.corp_type, R.id.corp_size, R.id.ci_interest, R.id.init_purchase_date_range })
			pick(reg, list, 2);
		type(reg, R.id.username, username);
		type(reg, R.id.password, "dune-pass");
		type(reg, R.id.confirm_password, "dune-pass");
		type(reg, R.id.group_name, company);
		type(reg, R.id.first_name, "Huda");
		type(reg, R.id.last_name, "Rashid");
		type(reg, R.id.contact_title, "Hiring Manager");
		type(reg, R.id.phone_number_area_code, "04");
		type(reg, R.id.phone_number, "3334444");
		type(reg, R.id.phone_number_extension, "12");
		type(reg, R.id.fax_number_area_code, "04");
		type(reg, R.id.fax_number, "3334445");
		type(reg, R.id.fax_number_extension, "13");
		type(reg, R.id.admin_email, "huda@desert.example");
		type(reg, R.id.admin_email_confirm, "huda@desert.example");
		reg.findViewById(R.id.btnSubmit).performClick();
		// A one-element array lets the lambda keep the intent it finds, since a lambda can only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		Screens.waitFor(() -> (next[0] = Screens.next(reg)) != null);
		return next[0];
	}

	/** Opens the company tab and, once the admin check shows its button, the company editor. */
	private static EditCompany openEditCompany(ViewProfile screen) {
		// The edit button shows only after the company has loaded and the admin check has
		// answered, so both are waited for before the tap.
		screen.findViewById(R.id.tab2).performClick();
		Screens.waitFor(() -> text(screen, R.id.group_name).equals("Gulf Energy")
				&& screen.findViewById(R.id.btnEditCompany).getVisibility() == View.VISIBLE);
		screen.findViewById(R.id.btnEditCompany).performClick();
		return Screens.start(EditCompany.class, Screens.next(screen));
	}

	/** Starts Login, types the username and password and taps Sign in. */
	private static Login typeAndSignIn(String user, String password) {
		// The "emp" key opens the employer form of Login, with its own name and password fields.
		Login login = Screens.start(Login.class, new Intent().putExtra("key", "emp"));
		type(login, R.id.emp_name, user);
		type(login, R.id.emp_password, password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/** Signs in on Login and returns the screen it opens. */
	private static Intent signIn(String user, String password) {
		Login login = typeAndSignIn(user, password);
		// Waits until Login starts another screen, which happens only after a successful sign-in.
		Intent[] next = new Intent[1];
		Screens.waitFor(() -> (next[0] = Screens.next(login)) != null);
		return next[0];
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private static String text(Activity screen, int view) {
		return ((TextView) screen.findViewById(view)).getText().toString();
	}

	private static int count(Activity screen, int list) {
		AdapterView<?> view = (AdapterView<?>) screen.findViewById(list);
		// A list without an adapter counts as 0, so waits can poll before the list has been
		// filled.
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
	}

	private static String selected(Activity screen, int spinner) {
		// String.valueOf turns a missing selection into "null" instead of throwing.
		return String.valueOf(((Spinner) screen.findViewById(spinner)).getSelectedItem());
	}

	/** Picks a row of a drop-down list, as a tap would; its listener hears of it at the next layout. */
	private static void pick(Activity screen, int spinner, int position) {
		((Spinner) screen.findViewById(spinner)).setSelection(position);
		// With real spinner selection the listener hears of the pick only at the next layout,
		// which settle runs.
		settle();
	}

	/** Lets the screen lay itself out and run what that posts (a list's selection listener). */
	private static void settle() {
		// Runs 100 ms of main looper time, enough for the posted layout and the listener call it
		// posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The message of the dialog shown last, or "". */
	private static String dialogText() {
		// No dialog or no message view gives "", so waits comparing the text can poll before the
		// dialog exists.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? "" : message.getText().toString();
	}

	private static JSONObject row(JSONArray table, String key, String value) throws Exception {
		// Returns the first row whose value for key equals value; optString gives "" for a missing
		// key, so such rows never match a nonempty value.
		for (int i = 0; i < table.length(); i++)
			if (table.getJSONObject(i).optString(key).equals(value))
				return table.getJSONObject(i);
		throw new AssertionError("no row with " + key + " = " + value);
	}
}
