package com.sybevel.jad.model;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.sybevel.jad.employer.model.MyJob;
import com.sybevel.jad.screens.Home;
import com.sybevel.jad.services.BaytServiceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * App-wide state, one instance for the process. Lists start empty (never null).
 *
 * Some lists are also cached in private files named by the request code that loads them:
 * 3 regions, 5 myCVs, 6 savedSearches, 7 appliedJobList.
 */
public class AppModel {

	private static final AppModel appModel = new AppModel();

	/* request codes whose result is cached in a file of that name */
	private static final int CACHE_REGIONS = 3;
	private static final int CACHE_CVS = 5;
	private static final int CACHE_SAVED_SEARCHES = 6;
	private static final int CACHE_APPLIED_JOBS = 7;
	private static final int[] CACHE_CODES = { CACHE_REGIONS, CACHE_CVS, CACHE_SAVED_SEARCHES,
			CACHE_APPLIED_JOBS };

	/** "en" or "ar"; sent to the server as a cookie */
	public String preferredLanguage = "en";
	/** set by Home.onCreate */
	public Context applicationContext;
	public Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

	/** re-logins after a 401 are tried while this is below 1 */
	public int loginRetryCount = 0;
	/** the request that got a 401, replayed once the re-login succeeds */
	public BaytServiceManager redirectServiceRequest;

	/* language-specific server data */
	public ArrayList<Regions> regions = new ArrayList<Regions>();
	public Countries countries;
	public HashMap<Integer, Jobs> jobsCache = new HashMap<Integer, Jobs>();

	/* the signed-in user's data */
	public HashMap<String, String> userIdentity;
	public boolean publicProfileStatus = false;
	public ArrayList<CVs> myCVs = new ArrayList<CVs>();
	public int myCvID;
	public ArrayList<Jobs> appliedJobList = new ArrayList<Jobs>();
	public ArrayList<SavedSearches> savedSearches = new ArrayList<SavedSearches>();
	public ArrayList<Jobs> recommendedJobs = new ArrayList<Jobs>();
	public ArrayList<MyJob> myjobs = new ArrayList<MyJob>();

	/** searches run in JobsList, shown by RecentSearches */
	public ArrayList<SavedSearches> recentSearches = new ArrayList<SavedSearches>();

	/** employer MyJobs/MyJobsList: reload page 1 on resume once a list has been loaded */
	public boolean isFirstTime = false;
	/** employer ViewProfile: true after EditProfile saved, false after EditCompany saved */
	public boolean isUpdateProfile = false;

	private AppModel() {
	}

	public static AppModel getAppModel() {
		return appModel;
	}

	public boolean isLanguageEnglish() {
		return "en".equals(preferredLanguage);
	}

	public boolean isLanguageArabic() {
		return "ar".equals(preferredLanguage);
	}

	/** language segment of site URLs */
	public String getLocale() {
		return isLanguageArabic() ? "ar" : "en";
	}

	/**
	 * Sets the text, and the Arabic typeface when the language is Arabic. tf and text may be
	 * null.
	 */
	public static void fix_language(TextView view, String text, Typeface tf) {
		view.setText(text);
		if (getAppModel().isLanguageArabic() && tf != null) {
			view.setTypeface(tf);
		}
	}

	/**
	 * Writes the object kept for this request code to the private file named by the code. Codes
	 * without a cache are ignored.
	 */
	public void setCacheObject(Context context, int code) {
		Object value = cachedObject(code);
		if (value == null) {
			return;
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(context.openFileOutput(String.valueOf(code),
					Context.MODE_PRIVATE));
			out.writeObject(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * Reads the file of this request code back into its field. Without a (readable) file the
	 * field is left as it is.
	 */
	@SuppressWarnings("unchecked")
	public void getCacheObject(Context context, int code) {
		if (!isCacheCode(code)) {
			return;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(String.valueOf(code)));
			Object value = in.readObject();
			switch (code) {
			case CACHE_REGIONS:
				regions = (ArrayList<Regions>) value;
				break;
			case CACHE_CVS:
				myCVs = (ArrayList<CVs>) value;
				break;
			case CACHE_SAVED_SEARCHES:
				savedSearches = (ArrayList<SavedSearches>) value;
				break;
			case CACHE_APPLIED_JOBS:
				appliedJobList = (ArrayList<Jobs>) value;
				break;
			}
		} catch (FileNotFoundException e) {
			// nothing cached yet
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(in);
		}
	}

	/** Deletes every cache file. */
	public void deleteCacheFiles(Context context) {
		for (int code : CACHE_CODES) {
			context.deleteFile(String.valueOf(code));
		}
	}

	/**
	 * Forgets server data that comes in the current language, so it is loaded again in the new
	 * one.
	 */
	public void clearLangSpecificCachedData(Context context) {
		regions = new ArrayList<Regions>();
		countries = null;
		jobsCache = new HashMap<Integer, Jobs>();
		context.deleteFile(String.valueOf(CACHE_REGIONS));
	}

	/**
	 * Forgets the signed-in user: identity, the user's lists and the employer flag. Cache files
	 * are removed separately by deleteCacheFiles.
	 */
	public void clearUserData() {
		userIdentity = null;
		publicProfileStatus = false;
		myCVs = new ArrayList<CVs>();
		myCvID = 0;
		appliedJobList = new ArrayList<Jobs>();
		savedSearches = new ArrayList<SavedSearches>();
		recommendedJobs = new ArrayList<Jobs>();
		myjobs = new ArrayList<MyJob>();
		// cached jobs carry the user's application state (alreadyApplied, cvRelevance)
		jobsCache = new HashMap<Integer, Jobs>();
		Home.setEmployeeType(false);
	}

	private static boolean isCacheCode(int code) {
		for (int c : CACHE_CODES) {
			if (c == code)
				return true;
		}
		return false;
	}

	/* the field cached under this request code, null for codes without a cache */
	private Object cachedObject(int code) {
		switch (code) {
		case CACHE_REGIONS:
			return regions;
		case CACHE_CVS:
			return myCVs;
		case CACHE_SAVED_SEARCHES:
			return savedSearches;
		case CACHE_APPLIED_JOBS:
			return appliedJobList;
		default:
			return null;
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
