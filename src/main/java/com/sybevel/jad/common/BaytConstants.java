package com.sybevel.jad.common;

public class BaytConstants {

	/** Permissions asked when the user connects Facebook (friends at a company, sharing a job). */
	public static String[] facebook_permissions = { "email", "user_work_history",
			"friends_work_history", "publish_stream" };

	/**
	 * GCM registration id of this device, sent as android_registration_id. Empty while the
	 * device is not registered.
	 */
	public static String reg_id = "";
}
