package com.sybevel.jad.screens;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows one of the seeker's CVs; MyCVs passes it as int extra "cvID".
 */
public class ViewCV extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
