package com.sybevel.jad.screens;

import android.app.Activity;
import android.os.Bundle;

/**
 * Lists friends working at a company; JobDetail passes extras "friends_list" (ArrayList of SocialMediaUser) and "company_name".
 */
public class FriendsList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
