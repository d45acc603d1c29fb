/*
 * Exercises the social features of JobDetail, JobsList, Home and TwitterActivity against a
 * BackendServer whose state JSON records wall posts and tweets. Friends loaded from a network are
 * kept in the SocialMedia singleton, so a later JobDetail or JobsList in the same test shows them
 * without loading again. forgetSocialMedia clears that singleton and the Facebook session before
 * and after each test. Popups and dialogs are reached through Robolectric shadows, and results
 * between activities are handed back by hand with receiveResult.
 */
package com.sybevel.jad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.facebook.android.Facebook;
import com.sybevel.jad.common.ObscuredSharedPreferences;
import com.sybevel.jad.common.SocialMedia;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.SocialMediaUser;
import com.sybevel.jad.screens.FriendsList;
import com.sybevel.jad.screens.Home;
import com.sybevel.jad.screens.JobDetail;
import com.sybevel.jad.screens.JobSearch;
import com.sybevel.jad.screens.JobsList;
import com.sybevel.jad.screens.TwitterActivity;

import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Friends at a job's company from Facebook and LinkedIn, the wall post, the tweet, Facebook's sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		// A new server per test gives each test its own wall and tweet state.
		backend = BackendServer.start();
		Home.setUserLoggedIn(false);
		AppModel.getAppModel().clearUserData();
		AppModel.getAppModel().redirectServiceRequest = null;
		AppModel.getAppModel().preferredLanguage = "en";
		forgetSocialMedia();
	}

	@After
	public void tearDown() throws Exception {
		forgetSocialMedia();
		backend.stop();
	}

	@Test
	public void facebookFriendsAtTheCompanyShowOnTheStripAndListInFriendsList() {
		JobDetail detail = job(101);
		// With no network loaded, the strip shows its invitation text.
		assertEquals("Find friends who work here", text(detail, R.id.company_friends_count));

		addFriendsFrom(detail, R.id.friends_add_facebook);
		// Facebook returns two friends at the company, and the toast reports how many of them were
		// new.
		Screens.waitFor(() -> "2 new friends found".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2 friends work here", text(detail, R.id.company_friends_count));
		// Only two of the picture slots receive downloaded pictures; the third keeps its default
		// image.
		Screens.waitFor(() -> picture(detail, R.id.pic_square1) && picture(detail, R.id.pic_square2));
		assertFalse(picture(detail, R.id.pic_square3));

		detail.findViewById(R.id.job_details_friends_layout).performClick();
		Intent open = Screens.next(detail);
		// The company name travels to FriendsList as an extra, which becomes its title.
		assertEquals("Gulf Energy", open.getStringExtra("company_name"));
		FriendsList list = Screens.start(FriendsList.class, open);
		assertEquals("Gulf Energy", text(list, R.id.act_title));
		assertEquals("2 friends work at Gulf Energy", text(list, R.id.friendlist_friend_count));
		assertEquals("Rami Nasser\nDrilling Supervisor\nHuda Saleh\nAccountant\n",
				Screens.texts(list.findViewById(R.id.friends_listview)));
	}

	@Test
	public void linkedInConnectionsShowTooAndSomeoneOnBothNetworksCountsOnce() {
		JobDetail detail = job(101);
		addFriendsFrom(detail, R.id.friends_add_linkedin);
		Screens.waitFor(() -> "2 new friends found".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2 friends work here", text(detail, R.id.company_friends_count));

		// Falcon Soft has no LinkedIn friend, so its strip still offers Facebook (and only Facebook)
		facebookSignedIn();
		// Facebook needs a signed-in token before its friends can load.
		JobDetail falcon = job(105);
		falcon.findViewById(R.id.job_details_friends_layout).performClick();
		// The network buttons sit in a popup, reached through the application shadow's latest
		// popup window.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, popup.findViewById(R.id.friends_add_linkedin).getVisibility());
		popup.findViewById(R.id.friends_add_facebook).performClick();
		Screens.waitFor(() -> "1 new friends found".equals(ShadowToast.getTextOfLatestToast()));

		// Gulf Energy: Huda Saleh is on both networks, so 3 friends, not 4
		JobDetail gulf = job(101);
		assertEquals("3 friends work here", text(gulf, R.id.company_friends_count));
		// The strip's tag holds the merged friend list. The friend found on both networks comes
		// first and is flagged for each of them.
		@SuppressWarnings("unchecked")
		ArrayList<SocialMediaUser> friends = (ArrayList<SocialMediaUser>) gulf.findViewById(
				R.id.job_details_friends_layout).getTag();
		SocialMediaUser huda = friends.get(0);
		assertEquals("Huda", huda.FirstName);
		assertTrue(huda.isLinkedinUser() && huda.isFacebookUser());
	}

	@Test
	public void jobsListShowsFriendsCountsOnceANetworkHasLoaded() {
		// Built through ActivityController rather than Screens.start, so that the list can be
		// paused and resumed later.
		ActivityController<JobsList> c = Robolectric.buildActivity(JobsList.class, search("java")).setup();
		Screens.waitFor(() -> c.get().findViewById(R.id.listview) != null
				&& ((ListView) c.get().findViewById(R.id.listview)).getAdapter() != null);
		ListView rows = (ListView) c.get().findViewById(R.id.listview);
		// No network has loaded yet, so the rows carry no friend counts.
		assertFalse(Screens.texts(rows).contains("friends work here"));

		JobDetail detail = job(103);
		addFriendsFrom(detail, R.id.friends_add_linkedin);
		Screens.waitFor(() -> SocialMedia.getInstance().hasLinkedinLoaded());
		// Pausing and resuming makes the list redraw its rows with counts from the loaded LinkedIn
		// friends. Only the row whose company has friends gets the extra line.
		c.pause().resume();
		assertEquals("Senior Java Engineer\nFalcon Soft - Abu Dhabi\n"
				+ "Java Developer\nGulf Energy - Abu Dhabi\n2 friends work here\n", Screens.texts(rows));
	}

	@Test
	public void postOnWallPutsTheJobOnTheUsersWall() throws Exception {
		JobDetail detail = job(101);
		// No Facebook sign-in happens first in this test, yet the backend records the post on the
		// wall of user "seeker".
		detail.findViewById(R.id.share_facebook).performClick();
		Screens.waitFor(() -> "This job has been posted to your wall.".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray wall = backend.state().getJSONObject("social").getJSONObject("facebook")
				.getJSONObject("seeker").getJSONArray("wall");
		assertEquals(1, wall.length());
		JSONObject story = wall.getJSONObject(0);
		assertEquals("Field Engineer", story.getString("name"));
		assertEquals("Gulf Energy - Abu Dhabi", story.getString("caption"));
		assertEquals("http://careers-portal.example/en/job/?xid=101", story.getString("link"));
	}

	@Test
	public void theTweetReachesTwitterAndItsResponseIsShownAndCancelPostsNothing() throws Exception {
		JobDetail detail = job(101);
		detail.findViewById(R.id.twitter_share).performClick();
		// The tweet screen is started for a result, and 46 is asserted as its request code.
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(46, started.requestCode);
		String tweet = started.intent.getStringExtra("tw_msg");
		assertEquals("Field Engineer Jobs in Abu Dhabi | Career Hub http://careers-portal.example/en/job/?xid=101 "
				+ "via @CareerHubApp", tweet);

		TwitterActivity twitter = Screens.start(TwitterActivity.class, started.intent);
		// TwitterActivity asks for confirmation in a dialog whose message is the tweet text.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tweet, shadowOf(shown).getMessage().toString());
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(twitter::isFinishing);
		assertEquals(1, statuses().length());
		assertEquals(tweet, statuses().getJSONObject(0).getString("text"));

		// The result is delivered by hand; RESULT_OK from the tweet screen makes the detail show
		// the tweeted toast.
		shadowOf(detail).receiveResult(started.intent, shadowOf(twitter).getResultCode(),
				shadowOf(twitter).getResultIntent());
		assertEquals("This job has been tweeted.", ShadowToast.getTextOfLatestToast());

		// Reuses the same intent to show that cancelling returns RESULT_CANCELED and posts
		// nothing, so the status count stays at 1.
		TwitterActivity cancelled = Screens.start(TwitterActivity.class, started.intent);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.waitFor(cancelled::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertEquals(1, statuses().length());
	}

	@Test
	public void signOutEndsTheFacebookSession() {
		Home home = facebookSignedIn();
		SocialMedia.getInstance().LoadProfileFromFacebook(home);
		Screens.waitFor(() -> SocialMedia.getInstance().hasFacebookLoaded());

		// Row 5 of Home's main list is sign-out.
		Screens.clickRow((ListView) home.findViewById(R.id.main_list), 5);
		// Signing out clears SocialMedia's Facebook data and ends the session, so a new job detail
		// is back to the invitation text.
		Screens.waitFor(() -> !SocialMedia.getInstance().hasFacebookLoaded());
		assertFalse(AppModel.getAppModel().facebook.isSessionValid());
		JobDetail detail = job(101);
		assertEquals("Find friends who work here", text(detail, R.id.company_friends_count));
	}

	/** A Facebook user signed in: the token saved as the app saves it, restored and used by Home. */
	private static Home facebookSignedIn() {
		Context app = RuntimeEnvironment.getApplication();
		// The token is written with the same wrapper, file and key the app uses, so Home restores
		// it when it starts.
		new ObscuredSharedPreferences(app, app.getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE)).edit()
				.putString("FBAccessTokenKey", "fb-token-seeker").commit();
		Home home = Screens.start(Home.class, new Intent());
		Screens.waitFor(() -> AppModel.getAppModel().userIdentity != null);
		return home;
	}

	private static JobDetail job(int id) {
		JobDetail detail = Screens.start(JobDetail.class, new Intent().putExtra("JobId", id));
		// Both texts are filled asynchronously. The friends text is either the invitation or a
		// count, depending on what SocialMedia already holds.
		Screens.waitFor(() -> text(detail, R.id.company_friends_count).length() > 0
				&& text(detail, R.id.jobTitle).length() > 0);
		return detail;
	}

	/** Taps the friends strip, then the network's button in the popup it opens. */
	private static void addFriendsFrom(JobDetail detail, int network) {
		detail.findViewById(R.id.job_details_friends_layout).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(network).performClick();
	}

	/**
	 * Goes through the real search screen and returns the intent it started. SeekerJobsTest builds
	 * that intent by hand instead.
	 */
	private static Intent search(String keyword) {
		JobSearch search = Screens.start(JobSearch.class, new Intent());
		((TextView) search.findViewById(R.id.find_job_text)).setText(keyword);
		search.findViewById(R.id.searchBtn).performClick();
		return Screens.next(search);
	}

	private JSONArray statuses() throws Exception {
		return backend.state().getJSONObject("social").getJSONObject("twitter").getJSONArray("statuses");
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Whether the slot shows a downloaded picture (not the default avatar). */
	private static boolean picture(Activity screen, int id) {
		// getCreatedFromResId is -1 for a drawable not made from a resource, which tells a
		// downloaded bitmap apart from the default avatar resource.
		return ((ImageView) screen.findViewById(id)).getDrawable() instanceof BitmapDrawable
				&& shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId() == -1;
	}

	/** Friends, loaded networks and the Facebook session live in singletons that outlast a test. */
	private static void forgetSocialMedia() throws Exception {
		// Nulling the private static instance field drops the previous SocialMedia, with its
		// loaded friends and networks.
		Field instance = SocialMedia.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// A new Facebook object replaces the one holding the previous test's session.
		AppModel.getAppModel().facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	}
}
