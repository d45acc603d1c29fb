// Stand-in for the old Facebook Android SDK (com.facebook.android.DialogError), which no
// package registry reachable here serves. An error from the login dialog.
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
