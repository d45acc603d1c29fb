package com.sybevel.jad.screens;

import android.app.Activity;
import android.os.Bundle;

/**
 * First step of creating a new CV, opened from MyCVs and its add-CV menu.
 */
public class CVAddPersonalInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
