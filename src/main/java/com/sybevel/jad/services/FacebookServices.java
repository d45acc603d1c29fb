package com.sybevel.jad.services;

import android.os.AsyncTask;

/**
 * Facebook requests run off the main thread. Arguments: the job (or null), the requesting
 * Activity and the request code (19 logs out, 20 posts the job on the user's wall).
 */
public class FacebookServices extends AsyncTask<Object, Void, Void> {

	@Override
	protected Void doInBackground(Object... argList) {
		return null;
	}
}
