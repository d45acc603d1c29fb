package com.sybevel.jad.screens;

import android.app.Activity;
import android.os.Bundle;

/**
 * The seeker's recommendations, shown after AskRecommendationWindow sends an invitation.
 */
public class MyRecommendation extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
