package com.sybevel.jad.screens;

import android.app.Activity;
import android.os.Bundle;

/**
 * Lists the recent keyword searches; started for result by JobSearch and returns the picked one as extra "searchKey".
 */
public class RecentSearches extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
