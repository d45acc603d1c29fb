/*
 * Robolectric tests of the Home screen with no backend: the signed-out menu and where its rows
 * lead, and the language switch saved in default shared preferences. signedOut resets the shared
 * AppModel and the logged-in flag, so each test starts at a signed-out English Home.
 */
package com.sybevel.jad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.screens.Home;
import com.sybevel.jad.screens.JSLogin;
import com.sybevel.jad.screens.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void signedOut() {
		Home.setUserLoggedIn(false);
		AppModel.getAppModel().clearUserData();
		AppModel.getAppModel().redirectServiceRequest = null;
		AppModel.getAppModel().preferredLanguage = "en";
	}

	@Test
	public void startShowsTheMenuAndSendsASignedOutUserToSignIn() {
		Home home = Screens.start(Home.class, new Intent());
		ListView menu = (ListView) home.findViewById(R.id.main_list);
		// Seven menu rows, the last being the employer entry.
		assertEquals(7, menu.getAdapter().getCount());
		String shown = Screens.texts(menu);
		assertTrue(shown, shown.startsWith("Job Search\nJob Applications\nMy Profile\nMy CVs\nNotification Settings\nSign in\nEmployer"));

		// Row 1 needs a seeker account, so a signed-out user is sent to JSLogin with key "user".
		// Row 6 goes to Login with key "emp".
		Screens.clickRow(menu, 1);
		Intent next = Screens.next(home);
		assertEquals(JSLogin.class.getName(), next.getComponent().getClassName());
		assertEquals("user", next.getStringExtra("key"));

		Screens.clickRow(menu, 6);
		next = Screens.next(home);
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertEquals("emp", next.getStringExtra("key"));
	}

	@Test
	public void languageLabelSwitchesToArabicAndARestartKeepsIt() {
		Home home = Screens.start(Home.class, new Intent());
		home.findViewById(R.id.text_view_language).performClick();

		// The switch is saved in the default preferences, which is how a restart can find it.
		assertEquals("ar", PreferenceManager.getDefaultSharedPreferences(home).getString("preferredLanguage", null));
		TextView label = (TextView) home.findViewById(R.id.text_view_language);
		assertEquals("English", label.getText().toString());
		String menu = Screens.texts(home.findViewById(R.id.main_list));
		// (?s) lets .* run across lines. The first menu line must be made only of characters from
		// the Arabic and Arabic presentation-form ranges, plus spaces.
		assertTrue(menu, menu.matches("(?s)[\\u0600-\\u06FF\\uFE70-\\uFEFF ]+\n.*") && !menu.contains("Job Search"));

		// The model is set back to English, so a restart that shows Arabic must have read the
		// saved preference.
		AppModel.getAppModel().preferredLanguage = "en";
		Screens.start(Home.class, new Intent());
		assertTrue(AppModel.getAppModel().isLanguageArabic());
		// Cleared so the saved language does not reach later tests.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
	}
}
