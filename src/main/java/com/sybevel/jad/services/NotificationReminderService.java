package com.sybevel.jad.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.sybevel.jad.R;
import com.sybevel.jad.screens.Home;

/**
 * Background service Home starts at launch for the reminder notifications enabled in "PrefsFile".
 * While it runs it looks every CHECK_EVERY: when "enabled" is on and the app has not run for
 * REMIND_AFTER since "lastRun" (both written by Home and NotificationSetting), it posts one
 * notification that opens Home, and stops. When reminders are off it posts nothing.
 */
public class NotificationReminderService extends Service {

	/** the app counts as not used after this long without a run */
	public static final long REMIND_AFTER = 3 * 24 * 60 * 60 * 1000L;
	public static final long CHECK_EVERY = 60 * 60 * 1000L;
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "reminders";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable check = new Runnable() {
		public void run() {
			if (remindIfDue())
				stopSelf();
			else
				handler.postDelayed(this, CHECK_EVERY);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(check);
		check.run();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	/** Posts the reminder when it is due; true when it did. */
	private boolean remindIfDue() {
		SharedPreferences settings = getSharedPreferences(Home.PREFS, MODE_PRIVATE);
		long now = System.currentTimeMillis();
		if (!settings.getBoolean("enabled", false) || now - settings.getLong("lastRun", now) < REMIND_AFTER)
			return false;

		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.txt_notificaiton), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		Intent open = new Intent(this, Home.class);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pending = PendingIntent.getActivity(this, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.notifications_icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.start_app))
				.setContentIntent(pending)
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
