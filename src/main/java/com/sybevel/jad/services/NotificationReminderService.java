package com.sybevel.jad.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service Home starts at launch for the reminder notifications enabled in "PrefsFile".
 */
public class NotificationReminderService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
