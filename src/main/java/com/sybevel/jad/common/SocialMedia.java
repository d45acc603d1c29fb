package com.sybevel.jad.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.code.linkedinapi.client.LinkedInApiClientException;
import com.google.code.linkedinapi.schema.Person;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.model.SocialMediaUser;

import java.io.IOException;
import java.util.ArrayList;

import linkedin.LinkedInClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the user's Facebook and LinkedIn friends once loaded, and counts those working at a
 * company. One instance for the whole app.
 *
 * A person found on both networks is one friend: the profile from the network loaded first, with
 * the other network's profile as its secondNetworkInstance (matched on first and last name).
 */
public class SocialMedia {

	/** Told when a social media load finishes. */
	public interface SocialMediaEventListener {
		void onSocialMediaAsyncTaskComplete(AsyncTaskResult result);
	}

	/** Outcome of a load: RequestCode 1 for the Facebook profile, 3 for LinkedIn. */
	public static class AsyncTaskResult {
		public int RequestCode;
		public boolean TaskStatus;
	}

	private static SocialMedia instance;

	private ArrayList<SocialMediaEventListener> eventListeners = new ArrayList<SocialMediaEventListener>();

	private ArrayList<SocialMediaUser> friends = new ArrayList<SocialMediaUser>();
	private boolean facebookLoaded = false;
	private boolean linkedinLoaded = false;
	/** Loads started and not yet finished. */
	private int loading = 0;

	public static SocialMedia getInstance() {
		if (instance == null) {
			instance = new SocialMedia();
		}
		return instance;
	}

	public void setEventListener(SocialMediaEventListener listener) {
		eventListeners.add(listener);
	}

	public void removeEventListener(SocialMediaEventListener listener) {
		eventListeners.remove(listener);
	}

	public boolean hasFacebookLoaded() {
		return facebookLoaded;
	}

	public boolean hasLinkedinLoaded() {
		return linkedinLoaded;
	}

	public boolean IsLoading() {
		return loading > 0;
	}

	/**
	 * Loads the friends of the signed-in Facebook user in the background; then the listeners, and
	 * the activity when it is one, are told with RequestCode 1.
	 */
	public void LoadProfileFromFacebook(Activity activity) {
		loading++;
		new LoadFriendsTask(activity, 1).execute();
	}

	/** Loads the LinkedIn connections in the background; then tells as above with RequestCode 3. */
	public void LoadProfileFromLinkedin(Activity activity) {
		loading++;
		new LoadFriendsTask(activity, 2).execute();
	}

	/**
	 * Forgets the Facebook friends, when the Facebook session ends. A friend also found on LinkedIn
	 * stays, as the LinkedIn profile.
	 */
	public void ClearFacebookFriends() {
		ArrayList<SocialMediaUser> kept = new ArrayList<SocialMediaUser>();
		for (SocialMediaUser f : friends) {
			if (f.NetworkType != 1) {
				if (f.secondNetworkInstance != null && f.secondNetworkInstance.NetworkType == 1) {
					f.secondNetworkInstance = null;
				}
				kept.add(f);
			} else if (f.secondNetworkInstance != null) {
				kept.add(f.secondNetworkInstance);
			}
		}
		friends = kept;
		facebookLoaded = false;
	}

	/** Number of loaded friends working at companyName. */
	public int GetFriendsCountAtCompany(String companyName) {
		return GetFriendsListAtCompany(companyName).size();
	}

	/**
	 * Number of friends at companyName first found on one network (1 Facebook, 2 LinkedIn): the
	 * new friends that network's load brought, not those already known from the other one.
	 */
	public int GetFriendsCountAtCompany(String companyName, int networkType) {
		int count = 0;
		for (SocialMediaUser f : GetFriendsListAtCompany(companyName)) {
			if (f.NetworkType == networkType) {
				count++;
			}
		}
		return count;
	}

	/** Friends whose employer, on either network, is companyName (case ignored). */
	public ArrayList<SocialMediaUser> GetFriendsListAtCompany(String companyName) {
		ArrayList<SocialMediaUser> found = new ArrayList<SocialMediaUser>();
		if (companyName == null || companyName.trim().equals("")) {
			return found;
		}
		for (SocialMediaUser f : friends) {
			if (WorksAt(f, companyName)
					|| (f.secondNetworkInstance != null && WorksAt(f.secondNetworkInstance, companyName))) {
				found.add(f);
			}
		}
		return found;
	}

	private static boolean WorksAt(SocialMediaUser user, String companyName) {
		return user.CompanyName.trim().equalsIgnoreCase(companyName.trim());
	}

	private static String FullName(SocialMediaUser user) {
		if (user.FirstName.equals("") && user.LastName.equals("")) {
			return user.Username.trim();
		}
		return (user.FirstName + " " + user.LastName).trim();
	}

	/** Adds a network's friends once; someone already known from the other network is merged. */
	private void AddFriends(ArrayList<SocialMediaUser> loaded, int networkType) {
		for (SocialMediaUser user : loaded) {
			SocialMediaUser known = null;
			for (SocialMediaUser f : friends) {
				if (f.NetworkType != networkType && f.secondNetworkInstance == null
						&& FullName(f).equalsIgnoreCase(FullName(user))) {
					known = f;
					break;
				}
			}
			if (known != null) {
				known.secondNetworkInstance = user;
			} else {
				friends.add(user);
			}
		}
	}

	/** Tells the listeners and the activity; a listener may remove itself while being told. */
	private void Notify(Activity activity, int requestCode, boolean status) {
		AsyncTaskResult result = new AsyncTaskResult();
		result.RequestCode = requestCode;
		result.TaskStatus = status;
		ArrayList<SocialMediaEventListener> told = new ArrayList<SocialMediaEventListener>(eventListeners);
		if (activity instanceof SocialMediaEventListener && !told.contains(activity)) {
			told.add((SocialMediaEventListener) activity);
		}
		for (SocialMediaEventListener listener : told) {
			listener.onSocialMediaAsyncTaskComplete(result);
		}
	}

	/** Reads one network's friends off the main thread (null when the load fails). */
	private class LoadFriendsTask extends AsyncTask<Void, Void, ArrayList<SocialMediaUser>> {

		private final Activity activity;
		private final int networkType;

		LoadFriendsTask(Activity activity, int networkType) {
			this.activity = activity;
			this.networkType = networkType;
		}

		@Override
		protected ArrayList<SocialMediaUser> doInBackground(Void... args) {
			ArrayList<SocialMediaUser> loaded = new ArrayList<SocialMediaUser>();
			try {
				if (networkType == 1) {
					Bundle params = new Bundle();
					params.putString("fields", "id,name,first_name,last_name,location,picture,work");
					JSONObject response = new JSONObject(AppModel.getAppModel().facebook.request(
							"me/friends", params));
					// an error (e.g. an expired token) comes back as {"error": {...}}
					if (!response.isNull("error")) {
						return null;
					}
					JSONArray data = response.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						SocialMediaUser user = new SocialMediaUser(data.getJSONObject(i));
						user.NetworkType = 1;
						loaded.add(user);
					}
				} else {
					for (Person person : new LinkedInClient().getConnectionsForCurrentUser().getPersonList()) {
						SocialMediaUser user = new SocialMediaUser(person);
						user.NetworkType = 2;
						loaded.add(user);
					}
				}
			} catch (IOException e) {
				return null;
			} catch (JSONException e) {
				return null;
			} catch (LinkedInApiClientException e) {
				return null;
			}
			return loaded;
		}

		@Override
		protected void onPostExecute(ArrayList<SocialMediaUser> loaded) {
			loading--;
			if (loaded != null) {
				boolean already = networkType == 1 ? facebookLoaded : linkedinLoaded;
				if (!already) {
					AddFriends(loaded, networkType);
				}
				if (networkType == 1) {
					facebookLoaded = true;
				} else {
					linkedinLoaded = true;
				}
			}
			Notify(activity, networkType == 1 ? 1 : 3, loaded != null);
		}
	}
}
