/*
 * Reads the friends list and the company name from the launching intent, puts the company in the
 * title, and fills a count line such as "3 <label> <company>". It then shows one row per
 * SocialMediaUser through FriendsAdapter. Both the screen layout and the row layout are picked by
 * app language.
 */
package com.sybevel.jad.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.common.AsyncImageLoader;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.SocialMediaUser;

import java.util.ArrayList;

/**
 * Lists friends working at a company; JobDetail passes extras "friends_list" (ArrayList of SocialMediaUser) and "company_name".
 */
public class FriendsList extends CustomActivity {

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppModel.getAppModel().isLanguageEnglish()) {
			setContentView(R.layout.friends);
		} else {
			setContentView(R.layout.ar_friends);
		}

		ArrayList<SocialMediaUser> friends = (ArrayList<SocialMediaUser>) getIntent()
				.getSerializableExtra("friends_list");
		String companyName = getIntent().getStringExtra("company_name");
		// A missing extra becomes an empty list, so the count reads 0 and the list has no rows.
		if (friends == null) {
			friends = new ArrayList<SocialMediaUser>();
		}

		AppModel.fix_language(screen_title, companyName, tf);
		AppModel.fix_language((TextView) findViewById(R.id.friendlist_friend_count), friends.size() + " "
				+ getString(R.string.job_detail_friends_company) + " " + companyName, tf);

		((ListView) findViewById(R.id.friends_listview)).setAdapter(new FriendsAdapter(this, friends));
	}

	/** A row: picture, name, position, and the networks the friend was found on. */
	class FriendsAdapter extends ArrayAdapter<SocialMediaUser> {

		FriendsAdapter(Context context, ArrayList<SocialMediaUser> friends) {
			super(context, R.layout.friend_item, friends);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				// The language layout is picked only when a new row is inflated; recycled rows
				// keep the layout they already have.
				row = LayoutInflater.from(getContext()).inflate(
						AppModel.getAppModel().isLanguageEnglish() ? R.layout.friend_item : R.layout.ar_friend_item,
						parent, false);
			}

			SocialMediaUser friend = getItem(position);
			// Trimming drops the joining space when a part is empty: "Ann" and "" give "Ann". Two
			// empty parts give "", and the username is used instead.
			String name = (friend.FirstName + " " + friend.LastName).trim();
			if (name.equals("")) {
				name = friend.Username;
			}
			AppModel.fix_language((TextView) row.findViewById(R.id.friend_name), name, tf);
			AppModel.fix_language((TextView) row.findViewById(R.id.friend_position), friend.Position, tf);

			ImageView picture = (ImageView) row.findViewById(R.id.friend_pic);
			// The avatar is reset on every bind, so a recycled row never keeps the previous
			// friend's picture when this friend has no picture URL.
			picture.setImageResource(R.drawable.facebook_avatar);
			if (!friend.Picture_Url.equals("")) {
				new AsyncImageLoader(picture).execute(friend.Picture_Url);
			}

			// Each icon is set to visible or gone on every bind, so recycled rows do not keep
			// another friend's network icons.
			row.findViewById(R.id.friend_facebook_smallicon).setVisibility(
					friend.isFacebookUser() ? View.VISIBLE : View.GONE);
			row.findViewById(R.id.friend_linkedin_smallicon).setVisibility(
					friend.isLinkedinUser() ? View.VISIBLE : View.GONE);
			return row;
		}
	}
}
