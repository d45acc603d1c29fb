// Stand-in for the legacy GCM client library (com.google.android.gcm.GCMRegistrar), which no
// package registry reachable here serves. Only the members the app calls. There is no push
// service behind it: register makes a registration id locally and keeps it for the app.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The stored registration id, or "" when this app has not registered yet. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/** Makes a new registration id and stores it, in place of asking the push service. */
	public static void register(Context context, String... senderIds) {
		String regId = "local-" + UUID.randomUUID().toString();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
