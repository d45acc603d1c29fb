package com.sybevel.jad.screens;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.UserProfile;
import com.sybevel.jad.services.BaytServiceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in seeker's profile, opened from the Home menu. It is loaded from the server with
 * request code 26 (BaytServiceManager also reads publicProfileStatus from that answer).
 */
public class MyProfile extends CustomActivity implements IHttpRequester {

	private UserProfile profile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.profile_view);
		AppModel.fix_language(screen_title, getString(R.string.user_profile), tf);

		// The bar with the picture and the username comes in the language's own layout.
		getLayoutInflater().inflate(AppModel.getAppModel().isLanguageEnglish() ? R.layout.profile_bar
				: R.layout.ar_profile_bar, (ViewGroup) findViewById(R.id.header), true);

		AppModel.fix_language((TextView) findViewById(R.id.prof_nameText), getString(R.string.prof_name), tf);
		AppModel.fix_language((TextView) findViewById(R.id.prof_emailText), getString(R.string.prof_email), tf);
		AppModel.fix_language((TextView) findViewById(R.id.prof_contactText), getString(R.string.prof_contact), tf);
		AppModel.fix_language((TextView) findViewById(R.id.prof_addressText), getString(R.string.prof_address), tf);

		BaytServiceManager task = new BaytServiceManager();
		task.execute("/profile/", 26, this, "GET", null);
	}

	/**
	 * Only the profile answer is read: after a 401 the re-login answer reaches this requester too,
	 * before the profile request is sent again.
	 */
	@Override
	public void onRequestSuccess(String jsonRep, int request_code) {
		if (request_code != 26)
			return;
		try {
			profile = new UserProfile(new JSONObject(jsonRep).getJSONObject("profile"));
		} catch (JSONException e) {
			return;
		}

		setText(R.id.user_name, profile.userName);
		setText(R.id.profile_first_name, profile.firstName);
		setText(R.id.profile_last_name, profile.lastName);
		setText(R.id.profile_email, profile.email);
		setText(R.id.profile_phone1, profile.phone1);
		setText(R.id.profile_phone2, profile.phone2);
		if (profile.addressLine1.length() == 0 && profile.addressLine2.length() == 0) {
			setText(R.id.profile_address1, getString(R.string.no_address));
			setText(R.id.profile_address2, "");
		} else {
			setText(R.id.profile_address1, profile.addressLine1);
			setText(R.id.profile_address2, profile.addressLine2);
		}
	}

	/**
	 * On failure the screen keeps its labels only.
	 */
	@Override
	public void onRequestFailure(int error_code, int request_code) {
	}

	private void setText(int id, String text) {
		AppModel.fix_language((TextView) findViewById(id), text, tf);
	}
}
