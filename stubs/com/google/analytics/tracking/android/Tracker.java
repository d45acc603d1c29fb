// Stand-in for Google Analytics for Android v2 (com.google.analytics.tracking.android.Tracker),
// which no package registry reachable here serves. Only the members the app calls; it records
// nothing and sends nothing.
package com.google.analytics.tracking.android;

public class Tracker {

	Tracker() {
	}

	public void trackView(String appScreen) {
	}

	public void trackEvent(String category, String action, String label, Long value) {
	}
}
