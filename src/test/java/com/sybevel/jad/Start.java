package com.sybevel.jad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.FileWriter;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README: mvn -B -q test -Dtest=Start): Robolectric, the app's host here, launches the
 * launcher activity that the manifest names, with the backend stand-in running, and writes what its screen shows to target/start-screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() throws Exception {
		BackendServer server = BackendServer.start();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> screen = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		try (FileWriter out = new FileWriter("target/start-screen.txt")) {
			Activity shown = Robolectric.buildActivity(screen, main).setup().get();
			out.write(screen.getSimpleName() + "\n" + Screens.texts(shown.getWindow().getDecorView()));
		} finally {
			server.stop();
		}
		System.out.println("The screen is written to target/start-screen.txt");
	}
}
