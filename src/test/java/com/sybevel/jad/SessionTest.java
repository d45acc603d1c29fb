/*
 * Each test saves credentials through ObscuredSharedPreferences in the SESSION_STATE preferences
 * and starts Home, which signs in from them against a fresh BackendServer. The tests then check
 * the identity received, drop the server's sessions, or answer a path with 401. Static state in
 * AppModel and Home is reset before each test, because it outlives a test in the same JVM. The
 * server is stopped after each test.
 */
package com.sybevel.jad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import backend.BackendServer;

import com.sybevel.jad.common.ObscuredSharedPreferences;
import com.sybevel.jad.employer.ViewProfile;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.screens.Home;
import com.sybevel.jad.screens.Login;
import com.sybevel.jad.screens.MyCVs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Signing in again from saved credentials: at start, and after the backend forgot the session. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		Home.setUserLoggedIn(false);
		AppModel.getAppModel().clearUserData();
		AppModel.getAppModel().redirectServiceRequest = null;
		AppModel.getAppModel().preferredLanguage = "en";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Writes through the same wrapper and file the app reads from, so Home finds the values as it
	 * would find its own saved login.
	 */
	static void saveCredentials(String user, String password) {
		Context app = RuntimeEnvironment.getApplication();
		new ObscuredSharedPreferences(app, app.getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE)).edit()
				.putString("username", user).putString("password", password).commit();
	}

	@Test
	public void restartWithSavedCredentialsSignsInFromHome() {
		saveCredentials("employer", "employer-pass");
		Screens.start(Home.class, new Intent());
		Screens.waitFor(() -> AppModel.getAppModel().userIdentity != null);
		// The identity's userType "emp" goes together with Home's isEmployer flag.
		assertEquals("emp", AppModel.getAppModel().userIdentity.get("userType"));
		assertTrue(Home.isUserLoggedIn() && Home.isEmployer);
	}

	@Test
	public void aForgottenSessionIsSignedInAgainAndTheRequestReplayed() {
		saveCredentials("employer", "employer-pass");
		Screens.start(Home.class, new Intent());
		Screens.waitFor(() -> AppModel.getAppModel().userIdentity != null);
		// The server now refuses the session Home obtained, so the next request needs a fresh
		// sign-in.
		server.forgetSessions();

		// ViewProfile asks for the profile and the company; the one request kept for replay is the last
		ViewProfile screen = Screens.start(ViewProfile.class, new Intent());
		TextView company = (TextView) screen.findViewById(R.id.group_name);
		Screens.waitFor(() -> company.getText().toString().equals("Gulf Energy"));
	}

	@Test
	public void aRequestRefusedAgainAfterSigningInAgainOpensLogin() {
		saveCredentials("seeker", "seeker-pass");
		Screens.start(Home.class, new Intent());
		Screens.waitFor(() -> AppModel.getAppModel().userIdentity != null);
		// The next 100 requests to /cvs/ are answered 401, so signing in again does not help.
		server.fail("/cvs/", 401, 100);

		MyCVs screen = Screens.start(MyCVs.class, new Intent());
		Intent[] next = new Intent[1];
		Screens.waitFor(() -> (next[0] = Screens.next(screen)) != null);
		assertEquals(Login.class.getName(), next[0].getComponent().getClassName());
		// Idles half a second after Login opens to show that no more retries follow. Sign-in is
		// hit at start and once more, and /cvs/ is hit by the first request and by its single
		// replay.
		Screens.idleFor(500);
		assertEquals(2, server.hits("/auth/session2/"));
		assertEquals(2, server.hits("/cvs/"));
	}
}
