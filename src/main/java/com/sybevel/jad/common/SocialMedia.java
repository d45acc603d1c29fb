package com.sybevel.jad.common;

import android.app.Activity;

import com.sybevel.jad.model.SocialMediaUser;

import java.util.ArrayList;

/**
 * Holds the user's Facebook and LinkedIn friends once loaded, and counts those working at a
 * company. One instance for the whole app.
 */
public class SocialMedia {

	/** Told when a social media load finishes. */
	public interface SocialMediaEventListener {
		void onSocialMediaAsyncTaskComplete(AsyncTaskResult result);
	}

	/** Outcome of a load: RequestCode 1 for the Facebook profile, 3 for LinkedIn. */
	public static class AsyncTaskResult {
		public int RequestCode;
		public boolean TaskStatus;
	}

	private static SocialMedia instance;

	private ArrayList<SocialMediaEventListener> eventListeners = new ArrayList<SocialMediaEventListener>();

	public static SocialMedia getInstance() {
		if (instance == null) {
			instance = new SocialMedia();
		}
		return instance;
	}

	public void setEventListener(SocialMediaEventListener listener) {
		eventListeners.add(listener);
	}

	public void removeEventListener(SocialMediaEventListener listener) {
		eventListeners.remove(listener);
	}

	public boolean hasFacebookLoaded() {
		return false;
	}

	public boolean hasLinkedinLoaded() {
		return false;
	}

	public boolean IsLoading() {
		return false;
	}

	public void LoadProfileFromFacebook(Activity activity) {
	}

	public void LoadProfileFromLinkedin(Activity activity) {
	}

	/** Number of loaded friends working at companyName. */
	public int GetFriendsCountAtCompany(String companyName) {
		return 0;
	}

	/** Number of friends at companyName from one network: 1 Facebook, 2 LinkedIn. */
	public int GetFriendsCountAtCompany(String companyName, int networkType) {
		return 0;
	}

	public ArrayList<SocialMediaUser> GetFriendsListAtCompany(String companyName) {
		return new ArrayList<SocialMediaUser>();
	}
}
