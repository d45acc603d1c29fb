package com.sybevel.jad.services;

import android.os.AsyncTask;

import com.sybevel.jad.screens.MyCVs;

/**
 * Uploads a local file as a CV for the MyCVs screen that starts it.
 */
public class CVUploadService extends AsyncTask<MyCVs, Void, Void> {

	private String filePath;

	public CVUploadService(String filePath) {
		this.filePath = filePath;
	}

	@Override
	protected Void doInBackground(MyCVs... params) {
		return null;
	}
}
