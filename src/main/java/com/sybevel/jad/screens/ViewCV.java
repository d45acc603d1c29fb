/*
 * Finds the CV with the given cvID in AppModel.myCVs and titles the screen with its cvTitle. Its
 * cvHTML is loaded into a WebView inside a UTF-8 page whose body direction follows the app
 * language. With no match, the title falls back to the my_cv string and the page body is empty.
 */
package com.sybevel.jad.screens;

import android.os.Bundle;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;
import com.sybevel.jad.R;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.CVs;

/**
 * Shows one of the seeker's CVs; MyCVs passes it as int extra "cvID". The CV's HTML comes with
 * the list MyCVs loaded (AppModel.myCVs).
 */
public class ViewCV extends CustomActivity {

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("View CV");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		depthLevel = 2;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_cv);

		int cvID = getIntent().getIntExtra("cvID", 0);
		CVs cv = null;
		// The loop does not stop at a match, so with a repeated cvID the last entry wins.
		for (CVs each : AppModel.getAppModel().myCVs) {
			if (each.cvID == cvID) {
				cv = each;
			}
		}
		AppModel.fix_language(screen_title, cv != null ? cv.cvTitle : getString(R.string.my_cv), tf);

		String direction = AppModel.getAppModel().isLanguageEnglish() ? "ltr" : "rtl";
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body dir=\"" + direction
				+ "\">" + (cv != null ? cv.cvHTML : "") + "</body></html>";
		WebView cvView = (WebView) findViewById(R.id.cv_html);
		cvView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
