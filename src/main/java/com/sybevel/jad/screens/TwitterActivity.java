package com.sybevel.jad.screens;

import android.app.Activity;
import android.os.Bundle;

/**
 * Posts a tweet; started for result by JobDetail with extra "tw_msg", returns extra "responseMsg".
 */
public class TwitterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
