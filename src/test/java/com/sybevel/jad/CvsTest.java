/*
 * Robolectric tests for the CV screens (MyCVs, the CV builder, ViewCV), CV upload and the
 * recommendation screens, each run against a BackendServer started before the test. Each test
 * signs in through Home, waits with Screens.waitFor for the screen's asynchronous loads, then taps
 * rows, menu items and buttons. It checks the texts shown, the intents started, the toasts, and
 * sometimes the backend's recorded state. AppModel and Home's logged-in flag are static and shared
 * between tests, so setup resets them before starting the server, and teardown closes the custom
 * menu and stops the server. Private helpers find the CV list, a row as the user taps it, and the
 * custom menu dialog and its items.
 */
package com.sybevel.jad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServer;

import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.screens.AskRecommendationWindow;
import com.sybevel.jad.screens.CVAddPersonalInfo;
import com.sybevel.jad.screens.ContactsListActivity;
import com.sybevel.jad.screens.CustomMenu;
import com.sybevel.jad.screens.Home;
import com.sybevel.jad.screens.MyCVs;
import com.sybevel.jad.screens.MyRecommendation;
import com.sybevel.jad.screens.ViewCV;
import com.sybevel.jad.services.BaytRequestManager;
import com.sybevel.jad.services.CVUploadService;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CvsTest {

	private BackendServer backend;

	@Before
	public void signedOut() throws Exception {
		// Home's flag and AppModel are static and outlive a test, so both are reset before each
		// one. The language is fixed to "en" because the assertions compare English texts and "en"
		// paths.
		Home.setUserLoggedIn(false);
		AppModel.getAppModel().clearUserData();
		AppModel.getAppModel().redirectServiceRequest = null;
		AppModel.getAppModel().preferredLanguage = "en";
		backend = BackendServer.start();
	}

	@After
	public void stop() {
		// Closes any custom menu a test left open, so the next test's menu() does not find it
		// showing.
		CustomMenu.hide();
		backend.stop();
	}

	@Test
	public void myCvsListsTheCvsWithDatesAndCountsAndKeepsThemForTheNextVisit() {
		signIn("seeker", "seeker-pass");
		MyCVs screen = openMyCVs();
		String shown = Screens.texts(list(screen));
		// Screens.texts gives the rows' texts one per line, so this is the default CV's title,
		// date, view count and search count in order. startsWith leaves out the applications count
		// and the rows after it.
		assertTrue(shown, shown.startsWith("Senior Java Developer\nLast modified:\n2025-04-20\nViewed:\n14  Times\n"
				+ "Appeared in searches:\n40  Times\nApplications:\n"));
		assertTrue(shown, shown.contains("Data Analyst\nLast modified:\n2025-02-11\nViewed:\n3  Times\n"));

		// Next visit with the backend gone: the list kept in the cache file is shown.
		backend.stop();
		// Clearing the in-memory user data means the two rows counted next can only come from the
		// cache file, since the backend is stopped.
		AppModel.getAppModel().clearUserData();
		MyCVs again = Screens.start(MyCVs.class, new Intent());
		assertEquals(2, list(again).getAdapter().getCount());
		// A new server is started for the field, so stop() in @After has a running server to stop.
		backend = startAgain();
	}

	@Test
	public void aNewcomerSeesTheCreateLinkAndNoRecommendations() {
		signIn("newcomer", "newcomer-pass");
		// Built with a controller rather than Screens.start, so the test can push a configuration
		// change on this same activity.
		ActivityController<MyCVs> c = Robolectric.buildActivity(MyCVs.class, new Intent()).setup();
		View empty = c.get().findViewById(R.id.cv_empty_layout);
		// The empty layout becomes visible only after the CV list request has answered with no
		// CVs, hence the wait.
		Screens.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("You have not created any CV yet.\nCreate a new CV\n", Screens.texts(empty));

		// turned sideways, the screen is built again and its link still opens the CV builder
		Configuration turned = new Configuration(c.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(turned);
		// The view is looked up again because the recreated activity has a new view tree, and the
		// old reference would not be the one shown.
		View again = c.get().findViewById(R.id.cv_empty_layout);
		Screens.waitFor(() -> again.getVisibility() == View.VISIBLE);
		c.get().findViewById(R.id.create_first_cv).performClick();
		// The link starts an intent on a web address whose language path comes from the
		// preferredLanguage set in setup.
		assertEquals("https://careers.example/en/new-cv/", Screens.next(c.get()).getDataString());

		// The newcomer has received no recommendations, so the screen shows its empty message
		// instead of a list.
		MyRecommendation recommendations = Screens.start(MyRecommendation.class, new Intent());
		TextView none = (TextView) recommendations.findViewById(R.id.no_received_rec);
		Screens.waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("You have not received any recommendation yet.", none.getText().toString());
	}

	@Test
	public void aCvsMenuRefreshesViewsMakesDefaultAndCancels() {
		signIn("seeker", "seeker-pass");
		MyCVs screen = openMyCVs();

		// The default CV's menu has no "Make default", and its Cancel sets nothing.
		row(screen, 0).performClick();
		// Row 0 is the default CV, so its menu has only three items and no "Make default".
		assertEquals("Refresh CV\nView CV\nCancel\n", Screens.texts(menu()));
		pick("Cancel");
		// After Cancel, no dialog is showing and no toast has been shown, so no request was made.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());

		View second = row(screen, 1);
		second.performClick();
		pick("Refresh CV");
		// Refreshing sets the row's last-modified date to today, in the same yyyy-MM-dd form the
		// list shows.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		TextView date = (TextView) second.findViewById(R.id.last_modified);
		Screens.waitFor(() -> date.getText().toString().equals(today));

		row(screen, 0).performClick();
		pick("View CV");
		Intent view = Screens.next(screen);
		// View CV starts ViewCV with the default CV's id, 201 in the backend's data.
		assertEquals(201, view.getIntExtra("cvID", 0));
		WebView cv = (WebView) Screens.start(ViewCV.class, view).findViewById(R.id.cv_html);
		// ViewCV loads the CV as HTML through loadDataWithBaseURL, and the WebView shadow records
		// the data it was given.
		assertTrue(shadowOf(cv).getLastLoadDataWithBaseURL().data.contains("<h3>Senior Java Developer</h3>"));

		row(screen, 1).performClick();
		assertEquals("Refresh CV\nView CV\nMake default\nCancel\n", Screens.texts(menu()));
		pick("Make default");
		// After Make default the list is reloaded with the chosen CV as its first row.
		Screens.waitFor(() -> Screens.texts(list(screen)).startsWith("Data Analyst\n"));
	}

	@Test
	public void createOpensTheBuilderWhichRefusesAnEmptyFormAndCreatesAFilledOne() {
		signIn("seeker", "seeker-pass");
		MyCVs screen = openMyCVs();
		// With fewer than five CVs the upload button opens the custom menu rather than the limit
		// toast.
		screen.findViewById(R.id.mycv_upload).performClick();
		assertEquals("Upload a CV file\nCreate a new CV\nCancel\n", Screens.texts(menu()));
		pick("Create a new CV");
		Intent create = Screens.next(screen);
		assertEquals(CVAddPersonalInfo.class.getName(), create.getComponent().getClassName());

		CVAddPersonalInfo form = Screens.start(CVAddPersonalInfo.class, create);
		Spinner location = (Spinner) form.findViewById(R.id.cv_target_job_location);
		// The location spinner is filled from the backend; four entries means it has loaded before
		// the empty submit.
		Screens.waitFor(() -> location.getAdapter().getCount() == 4);
		form.findViewById(R.id.cv_submit).performClick();
		// Each empty required field adds one line to a single alert message, in the form's order.
		assertEquals("Enter your country code (up to 4 digits).\nEnter your mobile number (6 to 12 digits).\n"
				+ "Select your visa status.\nSelect your career level.\nEnter the job title you are looking for.\n"
				+ "Select where you want to work.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((EditText) form.findViewById(R.id.cv_per_dialing_code)).setText("+971");
		((EditText) form.findViewById(R.id.cv_per_mobile)).setText("501234567");
		((Spinner) form.findViewById(R.id.cv_per_visa)).setSelection(2);
		((Spinner) form.findViewById(R.id.cv_career_level)).setSelection(3);
		((EditText) form.findViewById(R.id.cv_target_job_title)).setText("QA Engineer");
		location.setSelection(3);
		form.findViewById(R.id.cv_submit).performClick();
		// After a successful create the form finishes itself and starts MyCVs with the "new cv
		// created" extra.
		Screens.waitFor(form::isFinishing);
		Intent created = Screens.next(form);
		assertTrue(created.hasExtra("new cv created"));

		// Starting MyCVs with that extra shows the confirmation alert, and the list is then
		// reloaded with the new CV.
		MyCVs after = Screens.start(MyCVs.class, created);
		assertEquals("Your new CV has been created.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Screens.waitFor(() -> Screens.texts(list(after)).contains("QA Engineer\nLast modified:\n"));
	}

	@Test
	public void anUploadedFileIsListedWhenGoingBack() throws Exception {
		// The file is written to the emulated external storage, which the folder browser lists.
		File folder = Environment.getExternalStorageDirectory();
		folder.mkdirs();
		try (FileWriter out = new FileWriter(new File(folder, "Sara CV.txt"))) {
			out.write("Sara Haddad, QA engineer");
		}
		signIn("seeker", "seeker-pass");
		MyCVs screen = openMyCVs();
		screen.findViewById(R.id.mycv_upload).performClick();
		pick("Upload a CV file");
		// Choosing the upload swaps the CV list for the local folder browser.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.localfolders).getVisibility());
		assertEquals(View.GONE, list(screen).getVisibility());

		ListView files = (ListView) screen.findViewById(R.id.list);
		// The row is found by name, so the test does not depend on the order of files in the
		// folder.
		Screens.clickRow(files, position(files, "Sara CV.txt"));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Upload CV? [Sara CV.txt]", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Each finished upload increments CV_UPLOADED on the screen's intent; 1 means this upload
		// has completed.
		Screens.waitFor(() -> screen.getIntent().getIntExtra("CV_UPLOADED", 0) == 1);

		// Back leaves the folder browser and reloads the CV list, which then has three rows, the
		// new one titled with the file's name without its extension.
		screen.findViewById(R.id.mycv_back).performClick();
		Screens.waitFor(() -> list(screen).getAdapter().getCount() == 3);
		assertTrue(Screens.texts(list(screen)).contains("Sara CV\nLast modified:\n"));
	}

	@Test
	public void aSixthCvIsRefusedWithTheLimitToast() throws Exception {
		// The file is uploaded directly through CVUploadService, without the folder browser.
		File file = new File("target/cvs-test/cv.txt");
		file.getParentFile().mkdirs();
		new FileWriter(file).append("cv").close();
		signIn("seeker", "seeker-pass");
		MyCVs screen = openMyCVs();
		// The account starts with two CVs; three uploads bring it to five, the limit.
		for (int i = 1; i <= 3; i++) {
			new CVUploadService(file.getPath()).execute(screen);
			// Copied to an effectively final local so the lambda can capture the value for this
			// pass of the loop.
			int uploaded = i;
			Screens.waitFor(() -> screen.getIntent().getIntExtra("CV_UPLOADED", 0) == uploaded);
		}
		screen.findViewById(R.id.mycv_back).performClick();
		Screens.waitFor(() -> list(screen).getAdapter().getCount() == 5);

		screen.findViewById(R.id.mycv_upload).performClick();
		// At five CVs the upload button shows only the limit toast and opens no menu dialog.
		assertEquals("You already have 5 CVs, the most you can keep. Delete one to add another.",
				ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void askingForARecommendationWithAPickedContactSendsItAndOpensMyRecommendation() throws Exception {
		signIn("seeker", "seeker-pass");
		AskRecommendationWindow window = Screens.start(AskRecommendationWindow.class, new Intent());
		assertEquals("I would appreciate it if you could write a recommendation for me.",
				((TextView) window.findViewById(R.id.friend_msg_message)).getText().toString());
		// Pick contact starts ContactsListActivity for a result; the started intent is taken to
		// start that screen by hand.
		window.findViewById(R.id.pick_contact).performClick();
		Intent pick = shadowOf(window).getNextStartedActivityForResult().intent;

		// The stub provider below answers queries under the contacts authority, and the read
		// permission is granted so the screen can query it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		ContactsListActivity contacts = Screens.start(ContactsListActivity.class, pick);
		ListView people = (ListView) contacts.findViewById(R.id.contact_list);
		// The contact whose email is empty is left out, so only two of the three provider rows are
		// listed.
		assertEquals("Omar Khalil\nomar.khalil@example.com\nRana Aziz\nrana.aziz@example.com\n", Screens.texts(people));
		Screens.clickRow(people, 1);
		assertTrue(contacts.isFinishing());
		// The contacts screen's result is handed to the window by hand, as the two activities here
		// are started separately.
		shadowOf(window).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		assertEquals("Rana Aziz", ((EditText) window.findViewById(R.id.friend_msg_name)).getText().toString());
		assertEquals("rana.aziz@example.com", ((EditText) window.findViewById(R.id.rec_msg_to)).getText().toString());

		window.findViewById(R.id.friend_send_msg).performClick();
		Screens.waitFor(() -> "Your invitation has been sent.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(MyRecommendation.class.getName(), Screens.next(window).getComponent().getClassName());
		// The backend records each sent recommendation; the last one must carry the picked
		// contact's email.
		JSONArray sent = backend.state().getJSONArray("recommendations");
		assertEquals("rana.aziz@example.com", sent.getJSONObject(sent.length() - 1).getString("email"));
	}

	@Test
	public void aRefusedInvitationKeepsTheWindowWithItsErrorToast() {
		signIn("seeker", "seeker-pass");
		AskRecommendationWindow window = Screens.start(AskRecommendationWindow.class, new Intent());
		((EditText) window.findViewById(R.id.friend_msg_name)).setText("Rana Aziz");
		((EditText) window.findViewById(R.id.rec_msg_to)).setText("rana.aziz");
		window.findViewById(R.id.friend_send_msg).performClick();
		// The error toast carries the code; the window stays open and starts no other screen.
		Screens.waitFor(() -> "Couldn't send the invitation. Error code: 400".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(window.isFinishing());
		assertNull(Screens.next(window));
	}

	@Test
	public void myRecommendationListsTheReceivedOnes() {
		signIn("seeker", "seeker-pass");
		MyRecommendation screen = Screens.start(MyRecommendation.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.recommendation_listview);
		Screens.waitFor(() -> list.getAdapter() != null);
		// One received recommendation, shown as the recommender's name followed by its text.
		assertEquals("Ali Nasser\nSara led our API work for three years.\n", Screens.texts(list));
	}

	/** The phone's contacts as the contacts provider gives their email rows. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only the two columns the contacts screen reads: display name and email address.
			MatrixCursor rows = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Email.ADDRESS });
			rows.addRow(new Object[] { "Omar Khalil", "omar.khalil@example.com" });
			// A contact with an empty email address, which the contacts list must not show.
			rows.addRow(new Object[] { "Nabil", "" });
			rows.addRow(new Object[] { "Rana Aziz", "rana.aziz@example.com" });
			return rows;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; the methods below change nothing and
			// return nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Starts Home as the context for the sign-in request, then waits until the reply sets the
	 * static logged-in flag.
	 */
	private static void signIn(String username, String password) {
		Home home = Screens.start(Home.class, new Intent());
		BaytRequestManager.signInWithUserCredentials(home, username, password, false);
		Screens.waitFor(Home::isUserLoggedIn);
	}

	private static BackendServer startAgain() {
		// BackendServer.start declares a checked exception and the calling test does not, so a
		// failure is rethrown as an AssertionError.
		try {
			return BackendServer.start();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static MyCVs openMyCVs() {
		MyCVs screen = Screens.start(MyCVs.class, new Intent());
		// Waits until the list has rows, not only an adapter, so callers can read and tap rows at
		// once.
		Screens.waitFor(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getCount() > 0);
		return screen;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.cv_list);
	}

	/** The row on screen, as the user taps it (its own click listener, not the list's). */
	private static View row(Activity screen, int position) {
		// getChildAt returns only rows the list has laid out, so the wait is for that row to
		// exist.
		ListView list = list(screen);
		Screens.waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	private static ViewGroup menu() {
		// The custom menu is the latest dialog; the assertion fails early if it has already been
		// closed.
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		return (ViewGroup) menu.findViewById(R.id.custom_menu_table);
	}

	/**
	 * Clicks the item whose text, with the newline Screens.texts adds, equals the label; fails
	 * with the label when no item matches.
	 */
	private static void pick(String item) {
		ViewGroup items = menu();
		for (int i = 0; i < items.getChildCount(); i++)
			if (Screens.texts(items.getChildAt(i)).equals(item + "\n")) {
				items.getChildAt(i).performClick();
				return;
			}
		throw new AssertionError("no menu item " + item);
	}

	/**
	 * Compares each adapter item with the text, which fits adapters holding plain strings; fails
	 * with the list's contents when none match.
	 */
	private static int position(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text.equals(list.getAdapter().getItem(i)))
				return i;
		throw new AssertionError("no row " + text + " in " + Screens.texts(list));
	}
}
