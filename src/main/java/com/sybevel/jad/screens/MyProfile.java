package com.sybevel.jad.screens;

import android.app.Activity;
import android.os.Bundle;

/**
 * The signed-in seeker's profile, opened from the Home menu.
 */
public class MyProfile extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
