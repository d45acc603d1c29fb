/*
 * Home screen activity that restores the saved session, decides whether someone is signed in, and
 * shows the main menu in the chosen language. onCreate reads the session from the obscured
 * "SESSION_STATE" preferences and starts one background sign-in. onResume recomputes the static
 * signed-in flag from those same values. updateView rebuilds the whole layout for the stored
 * language and orientation and installs a fresh menu adapter, whose click handler routes each row
 * to a screen, to a login screen, or through a logout. The static flags isLoggedIn and isEmployer
 * are shared through setters that refresh the current adapter. The "PrefsFile" editor must be set
 * in onCreate before the run-time helpers use it.
 */
package com.sybevel.jad.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.common.ObscuredSharedPreferences;
import com.sybevel.jad.employer.EmpHome;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.services.BaytRequestManager;
import com.sybevel.jad.services.BaytServiceManager;
import com.sybevel.jad.services.FacebookServices;
import com.sybevel.jad.services.NotificationReminderService;
import com.sybevel.jad.util.Farsi;
import com.facebook.android.Facebook;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

/**
 * Registers itself as the IHttpRequester for the sign-in and logout requests it starts, but both
 * callbacks below ignore every result, so nothing on this screen reacts when those requests
 * finish.
 */
public class Home extends Activity implements IHttpRequester {
    private static final String TAG = "MainActivity";
    /**
     * Static so that the static setters below can refresh the list. It is null until the first
     * updateView and is replaced on every later call, so only the newest adapter gets notified.
     */
    private static MainMenuAdapter adapter = null;
    private ListView mainListView;
    /**
     * If something has shown this popup, a menu click dismisses it before navigating.
     */
    PopupWindow popup;
    protected ImageView scroll_indicator;
    /**
     * Static, so the value outlives a single instance of this activity. It starts false in a new
     * process until onResume or a caller sets it.
     */
    private static Boolean isLoggedIn = false;
    /**
     * Read by the menu to choose between the employer and job-seeker screens, and on logout to
     * pick which login screen comes next.
     */
    public static boolean isEmployer = false;

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilding on every configuration change re-applies preferredLanguage, so a system
        // locale change never replaces the in-app language, and the content view and adapter are
        // created again.
        updateView();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Session values are read through the ObscuredSharedPreferences wrapper over the private
        // "SESSION_STATE" file. A missing key yields "" for the strings.
        SharedPreferences prefs = new ObscuredSharedPreferences(this,
                this.getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE));


        String username = prefs.getString("username", "");
        String password = prefs.getString("password", "");
        String AccessToken = prefs.getString("access_token", "");
        String idToken = prefs.getString("id_token", "");

        // SmartPass counts only when both tokens are non-empty. For example, access "abc" with id
        // "" gives false.
        boolean smartPassLogin = true;

        if (AccessToken.equals("") || idToken.equals(""))
            smartPassLogin = false;

        // The Facebook token and expiry must be restored before isSessionValid is checked below.
        // When nothing is saved, they become null and 0.
        AppModel.getAppModel().facebook.setAccessToken(prefs.getString("FBAccessTokenKey", null));
        AppModel.getAppModel().facebook.setAccessExpires(prefs.getLong("FBExpirationDateKey", 0));
        // Signed in if any one source holds: both username and password are non-empty, the
        // restored Facebook session is valid, or both SmartPass tokens are present. For example,
        // an empty password with a valid Facebook session still gives true.
        Boolean userState = ((username != null && !username.equals("") && password != null && !password.equals("")) || AppModel.getAppModel().facebook.isSessionValid() || smartPassLogin);
        // setUserLoggedIn notifies the adapter left by the previous updateView before the call
        // below replaces it.
        setUserLoggedIn(userState);

        // The full rebuild on each resume makes a language change saved on another screen show up
        // here.
        updateView();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Track this activity (with a Google Analytics tracker).
        EasyTracker.getInstance().setContext(this);
        // Logs a "Home" screen view on every start, including each return from a child screen.
        EasyTracker.getTracker().trackView("Home");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        EasyTracker.getInstance().setContext(this);
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        // The language comes from the default preferences, not the session file, and falls back to
        // "en". It is applied to the JVM default locale and to the base context resources before
        // any layout is inflated, so strings resolve in that language.
        AppModel.getAppModel().preferredLanguage = prefs.getString(
                "preferredLanguage", "en");
        Locale locale = new Locale(AppModel.getAppModel().preferredLanguage);
        Locale.setDefault(locale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        SharedPreferences sessionPrefs = new ObscuredSharedPreferences(this,
                this.getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE));


        String username = sessionPrefs.getString("username", "");
        String password = sessionPrefs.getString("password", "");
        String AccessToken = sessionPrefs.getString("access_token", "");

        // This matches the restore in onResume. onCreate runs first, so the sign-in choice below
        // sees the saved Facebook token and expiry.
        AppModel.getAppModel().facebook.setAccessToken(sessionPrefs.getString("FBAccessTokenKey", null));
        AppModel.getAppModel().facebook.setAccessExpires(sessionPrefs.getLong("FBExpirationDateKey", 0));


        // Only one sign-in is attempted, in this order: stored credentials, then a valid Facebook
        // session, then SmartPass. Unlike onResume, SmartPass here needs only a non-empty access
        // token, not the id token.
        if (!(username != null && !username.equals("") && password != null && !password.equals(""))) {
            //not using username and password
            if (AppModel.getAppModel().facebook.isSessionValid())
                BaytRequestManager.signInWithFacebook(this, false);
            else if (!AccessToken.isEmpty())
                BaytRequestManager.signInWithSmartPass(this, AccessToken, false);

        } else {
            // Credentials are sent only while the static flag is false. In a fresh process it is
            // always false, so a cold start signs in again.
            if (!isUserLoggedIn())
                BaytRequestManager.signInWithUserCredentials(this, username, password, false);
        }

        // Publishes this activity through the shared AppModel as its applicationContext.
        AppModel.getAppModel().applicationContext = this;
        updateView();

        // These must be assigned before recordRunTime or enableNotification is called, because
        // both dereference editor.
        settings = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        editor = settings.edit();

        // The first run, with no "lastRun" key, turns notifications on and stamps the time. Later
        // runs only refresh "lastRun" and leave "enabled" as the user set it.
        if (!settings.contains("lastRun"))
            enableNotification(null);
        else
            recordRunTime();


        // At last start notification service
        startService(new Intent(this, NotificationReminderService.class));

    }


    private void updateView() {
        // Masking screenLayout keeps just the size bucket. Only LARGE may rotate with the sensor;
        // small, normal, xlarge and undefined sizes are all locked to portrait.
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            default: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }

        }

        // The locale is re-applied here as well as in onCreate because this method also runs on
        // resume and after configuration changes.
        Locale locale = new Locale(AppModel.getAppModel().preferredLanguage);
        Locale.setDefault(locale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // Every language other than English uses the ar_ layouts.
        if (AppModel.getAppModel().isLanguageEnglish()) {
            setContentView(R.layout.main);
        } else {
            setContentView(R.layout.ar_main);
        }

        mainListView = (ListView) findViewById(R.id.main_list);

        // A new adapter on each rebuild, stored in the static field, keeps the setters pointed at
        // the list now on screen.
        adapter = new MainMenuAdapter(this);

        mainListView.setAdapter(adapter);
        Typeface tf = Farsi.GetFarsiFont(this);
        TextView text = (TextView) findViewById(R.id.text_view_language);
        String str = getString(R.string.alternate_language);
        AppModel.fix_language(text, str, tf);
        try {
            // Row positions are fixed: 0 job search, 1 to 4 the signed-in job-seeker screens, 5
            // logout, 6 the employer entry.
            mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView parent, View view,
                                                                            int position, long id) {

                                                        if (popup != null && popup.isShowing())
                                                            popup.dismiss();

                                                        Intent i = null;
                                                        // Rows 1 to 4 send a signed-out user to JSLogin with
                                                        // key "user" instead of the requested screen.
                                                        switch (position) {
                                                            case 0:
                                                                i = new Intent(Home.this, JobSearch.class);
                                                                break;
                                                            case 1:
                                                                if (!isUserLoggedIn()) {
                                                                    i = new Intent(Home.this, JSLogin.class);
                                                                    i.putExtra("key", "user");
                                                                } else {
                                                                    i = new Intent(Home.this, JobApplication.class);
                                                                }
                                                                break;
                                                            case 2:
                                                                if (!isUserLoggedIn()) {
                                                                    i = new Intent(Home.this, JSLogin.class);
                                                                    i.putExtra("key", "user");
                                                                } else {
                                                                    i = new Intent(Home.this, MyProfile.class);
                                                                }
                                                                break;
                                                            case 3:
                                                                if (!isUserLoggedIn()) {
                                                                    i = new Intent(Home.this, JSLogin.class);
                                                                    i.putExtra("key", "user");
                                                                } else {
                                                                    i = new Intent(Home.this, MyCVs.class);
                                                                }
                                                                break;
                                                            case 4:
                                                                if (!isUserLoggedIn()) {
                                                                    i = new Intent(Home.this, JSLogin.class);
                                                                    i.putExtra("key", "user");
                                                                } else {
                                                                    i = new Intent(Home.this, NotificationSetting.class);
                                                                }
                                                                break;
                                                            case 5:
                                                                if (!isUserLoggedIn()) {
                                                                    i = new Intent(Home.this, JSLogin.class);
                                                                    i.putExtra("key", "user");
                                                                } else {

                                                                    // isEmployer is captured before the clearing steps
                                                                    // run, and it decides which login screen follows the
                                                                    // logout.
                                                                    boolean sourceEmp = isEmployer;

                                                                    // Every session key is overwritten with an empty
                                                                    // string, null or 0, and commit writes them at once,
                                                                    // before the next screen starts.
                                                                    SharedPreferences.Editor prefsEditor = getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE).edit();
                                                                    prefsEditor.putString("username", "");
                                                                    prefsEditor.putString("password", "");
                                                                    prefsEditor.putString("access_token", "");
                                                                    prefsEditor.putString("id_token", "");

                                                                    prefsEditor.putString("FBAccessTokenKey", null);
                                                                    prefsEditor.putLong("FBExpirationDateKey", 0);

                                                                    prefsEditor.putString("TWAccessTokenKey", "");
                                                                    prefsEditor.putString("TWAccessTokenSecret", "");
                                                                    prefsEditor.commit();


                                                                    // Replacing the Facebook object drops the in-memory
                                                                    // token. The model data and cache files are then
                                                                    // cleared, and both logout requests use request code
                                                                    // 19, whose replies reach the empty callbacks below.
                                                                    // The static signed-in flag is not changed here; it
                                                                    // is recomputed from the stored session when this
                                                                    // activity next resumes.
                                                                    AppModel.getAppModel().facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
                                                                    AppModel.getAppModel().clearUserData();
                                                                    AppModel.getAppModel().deleteCacheFiles(Home.this);
                                                                    FacebookServices services = new FacebookServices();
                                                                    services.execute(null, Home.this, 19);


                                                                    BaytServiceManager newService = new BaytServiceManager();
                                                                    newService.execute("/auth/logout/", 19, Home.this, "GET", null);

                                                                    if (!sourceEmp) {
                                                                        i = new Intent(Home.this, JSLogin.class);
                                                                        i.putExtra("key", "user");
                                                                    } else {
                                                                        i = new Intent(Home.this, Login.class);
                                                                        i.putExtra("key", "emp");
                                                                    }

                                                                    // Records a "Session"/"Logout" analytics event with
                                                                    // value 0.
                                                                    EasyTracker.getTracker().trackEvent("Session", "Logout", "", 0L);
                                                                }

                                                                break;
                                                            case 6:
                                                                // Three outcomes: a signed-in employer goes to
                                                                // EmpHome; a signed-out user goes to Login with key
                                                                // "emp"; a signed-in non-employer is logged out with
                                                                // the same steps as row 5 and then sent to the
                                                                // employer Login.
                                                                if (isUserLoggedIn() && isEmployer) {
                                                                    i = new Intent(Home.this, EmpHome.class);
                                                                } else //will show option to login
                                                                {
                                                                    if (!isUserLoggedIn()) {
                                                                        i = new Intent(Home.this, Login.class);
                                                                        i.putExtra("key", "emp");
                                                                    } else {
                                                                        //employer logout

                                                                        SharedPreferences.Editor prefsEditor = getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE).edit();
                                                                        prefsEditor.putString("username", "");
                                                                        prefsEditor.putString("password", "");
                                                                        prefsEditor.putString("access_token", "");
                                                                        prefsEditor.putString("id_token", "");

                                                                        prefsEditor.putString("FBAccessTokenKey", null);
                                                                        prefsEditor.putLong("FBExpirationDateKey", 0);

                                                                        prefsEditor.putString("TWAccessTokenKey", "");
                                                                        prefsEditor.putString("TWAccessTokenSecret", "");
                                                                        prefsEditor.commit();


                                                                        AppModel.getAppModel().facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
                                                                        AppModel.getAppModel().clearUserData();
                                                                        AppModel.getAppModel().deleteCacheFiles(Home.this);
                                                                        FacebookServices services = new FacebookServices();
                                                                        services.execute(null, Home.this, 19);


                                                                        BaytServiceManager newService = new BaytServiceManager();
                                                                        newService.execute("/auth/logout/", 19, Home.this, "GET", null);

                                                                        i = new Intent(Home.this, Login.class);
                                                                        i.putExtra("key", "emp");
                                                                        EasyTracker.getTracker().trackEvent("Session", "Logout", "", 0L);

                                                                    }
                                                                }
                                                                break;


                                                        }

                                                        // A position outside 0 to 6 leaves i null, so the
                                                        // click does nothing.
                                                        if (i != null)
                                                            startActivity(i);

                                                    }
                                                }


            );

        } catch (
                Exception e
                )

        {
            // An exception thrown while the listener is being installed is discarded, so the
            // language selector below is still wired.
            ;
        }

        TextView langSelector = (TextView) findViewById(R.id.text_view_language);
        langSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles between two values: Arabic becomes "en", and any other language becomes
                // "ar".
                if (AppModel.getAppModel().isLanguageArabic())
                    AppModel.getAppModel().preferredLanguage = "en";

                else
                    AppModel.getAppModel().preferredLanguage = "ar";

                // The value is saved under the same default-preferences key that onCreate reads,
                // so the choice survives a restart.
                SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(Home.this).edit();
                prefsEditor.putString("preferredLanguage", AppModel.getAppModel().preferredLanguage);
                prefsEditor.commit();

                // Language-specific cached data is cleared before the rebuild, so the new layout
                // does not show data loaded for the old language.
                AppModel.getAppModel().clearLangSpecificCachedData(Home.this);
                updateView();
            }
        });
        // The selector uses size 14 when the language is Arabic and 15 otherwise.
        if (AppModel.getAppModel().isLanguageArabic())
            langSelector.setTextSize(14);
        else
            langSelector.setTextSize(15);
    }

    /**
     * The sign-in and logout requests report back here and to onRequestFailure; both return
     * without acting.
     */
    public void onRequestSuccess(String jsonRep, int request_code) {
        return;


    }

    public void onRequestFailure(int error_code, int request_code) {
        return;

    }

    public static Boolean isUserLoggedIn() {
        return isLoggedIn;
    }

    /**
     * Notifying the adapter makes getView run again, so row 5 switches between its sign-in label
     * and its normal label.
     */
    public static void setUserLoggedIn(Boolean status) {
        isLoggedIn = status;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Also refreshes the menu, so screens that learn the account type can update it.
     */
    public static void setEmployeeType(Boolean status) {
        isEmployer = status;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Inflates each menu row in the current language and takes icons and labels from a
     * MainDataSource rebuilt on every notify.
     */
    public class MainMenuAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflator;
        private MainDataSource dataSource;

        public MainMenuAdapter(Context c) {
            context = c;
            inflator = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            dataSource = new MainDataSource();
        }

        //---returns the number of menu items---
        public int getCount() {
            // The row count comes entirely from the data source; the click handler only handles
            // positions 0 to 6.
            return dataSource.getMainDataSourceLength();
        }

        //---returns the position as the item---
        public Object getItem(int position) {
            // The item is the boxed position, since the click handler works from positions rather
            // than item objects.
            return position;
        }


        public long getItemId(int position) {
            return position;
        }

        //---returns the row view of a menu item---
        public View getView(int position, View view, ViewGroup viewgroup) {

            View v = view;
            // A recycled row is reused without inflating again. Only a new row picks the English
            // or Arabic layout.
            if (v == null) {
                if (AppModel.getAppModel().isLanguageEnglish())
                    v = inflator.inflate(R.layout.main_list_item, viewgroup, false);
                else
                    v = inflator.inflate(R.layout.ar_main_list_item, viewgroup, false);

            }
            ImageView picture = (ImageView) v.findViewById(R.id.list_thumb);
            picture.setImageResource(dataSource.getMenuItem(position).item_icon);
            TextView text = (TextView) v.findViewById(R.id.list_text);
            Typeface tf = Farsi.GetFarsiFont(Home.this);

            String str = getString(dataSource.getMenuItem(position).item_text);

            AppModel.fix_language(text, str, tf);
            // When signed out, row 5 shows the sign-in string passed through Farsi.Convert instead
            // of its own label.
            if (position == 5 && !isLoggedIn) {
                //Sign In
                str = getString(R.string.sign_in);
                AppModel.fix_language(text, str, tf);
                text.setText(Farsi.Convert(str));
            }

            return v;
        }

        @Override
        public void notifyDataSetChanged() {
            // A fresh data source on each notify means the menu entries are read again before the
            // list redraws.
            this.dataSource = new MainDataSource();
            super.notifyDataSetChanged();
        }
    }


    /**
     * A private preferences file, separate from "SESSION_STATE", that holds the "lastRun" time and
     * the "enabled" notification flag.
     */
    public static final String PREFS = "PrefsFile";
    /**
     * Null until onCreate assigns it. Calling the three methods below before that point would
     * throw.
     */
    private SharedPreferences.Editor editor = null;
    private SharedPreferences settings = null;


    /**
     * Stores the current wall-clock time in milliseconds as "lastRun" and commits it at once.
     */
    public void recordRunTime() {
        editor.putLong("lastRun", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * The View argument is never read, so the null that onCreate passes is accepted. Sets
     * "enabled" to true and refreshes "lastRun" in one commit.
     */
    public void enableNotification(View v) {
        editor.putLong("lastRun", System.currentTimeMillis());
        editor.putBoolean("enabled", true);
        editor.commit();
    }

    /**
     * Only clears "enabled"; "lastRun" keeps its last value.
     */
    public void disableNotification(View v) {
        editor.putBoolean("enabled", false);
        editor.commit();
    }

}
