// Stand-in for Google Analytics for Android v2 (com.google.analytics.tracking.android.EasyTracker),
// which no package registry reachable here serves. Only the members the app calls; nothing is
// recorded or sent.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {

	private static EasyTracker instance;
	private static Tracker tracker;

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void setContext(Context ctx) {
	}

	public static Tracker getTracker() {
		if (tracker == null)
			tracker = new Tracker();
		return tracker;
	}
}
