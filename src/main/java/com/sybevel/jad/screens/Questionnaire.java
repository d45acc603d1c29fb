package com.sybevel.jad.screens;

import android.app.Activity;
import android.os.Bundle;

/**
 * Questionnaire form for a job just applied to; JobDetail passes the job as int extra "jobId".
 */
public class Questionnaire extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
