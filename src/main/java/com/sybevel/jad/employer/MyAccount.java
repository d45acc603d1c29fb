/*
 * Displays the my_account layout and nothing more; it sets up no listeners and makes no requests.
 */
package com.sybevel.jad.employer;

import android.app.Activity;
import android.os.Bundle;

import com.sybevel.jad.R;

public class MyAccount extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);

	}

}
