package com.sybevel.jad.screens;

import android.app.Activity;
import android.os.Bundle;

/**
 * Notification settings screen, opened from the Home menu.
 */
public class NotificationSetting extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
