package com.sybevel.jad.screens;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sybevel.jad.R;
import com.sybevel.jad.model.AppModel;

/**
 * Notification settings screen, opened from the Home menu. It switches the reminders of
 * NotificationReminderService on and off: the "enabled" flag in Home's PrefsFile.
 */
public class NotificationSetting extends CustomActivity {

	private SharedPreferences settings;
	private ImageView notificationImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (AppModel.getAppModel().isLanguageEnglish())
			setContentView(R.layout.notification_setting);
		else
			setContentView(R.layout.ar_notification_setting);
		AppModel.fix_language(screen_title, getString(R.string.txt_notificaiton), tf);

		settings = getSharedPreferences(Home.PREFS, MODE_PRIVATE);
		notificationImage = (ImageView) findViewById(R.id.notification_image);
		showState();
	}

	/**
	 * android:onClick of the Turn on button. As in Home, switching on also restarts the time the
	 * reminder counts from.
	 */
	public void enableNotification(View v) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("lastRun", System.currentTimeMillis());
		editor.putBoolean("enabled", true);
		editor.commit();
		showState();
	}

	/** android:onClick of the Turn off button */
	public void disableNotification(View v) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("enabled", false);
		editor.commit();
		showState();
	}

	private void showState() {
		notificationImage.setImageResource(settings.getBoolean("enabled", false) ? R.drawable.on
				: R.drawable.off);
	}
}
