package com.sybevel.jad.screens;

import android.app.Activity;
import android.os.Bundle;

/**
 * Contact picker started for result by AskRecommendationWindow; returns extras "selectedContactName" and "selectedContactEmail".
 */
public class ContactsListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
