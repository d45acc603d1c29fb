/*
 * Shows the share_cvs layout and has no behavior of its own.
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.os.Bundle;

import com.sybevel.jad.R;

public class ShareCv extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_cvs);
	}
}
