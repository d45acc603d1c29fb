// Stand-in for the old Facebook Android SDK (com.facebook.android.FacebookError), which no
// package registry reachable here serves. An error reported by the Facebook service.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
