/*
 * Shows three checkbox settings (notifications, crash reports, auto download) that are loaded from
 * and saved to another component by local broadcast. onResume registers settingsReceiver and sends
 * GET_USER_SETTINGS; the NOTIFY reply fills the fields and checkboxes and sets settingsLoaded.
 * Each change listener copies the new value into its field and logs an analytics event, and
 * onPause sends STORE_USER_SETTINGS with all three fields once loaded before it unregisters. A
 * toolbar is also inserted by hand above the preference list.
 */
package com.norsanix.android.ui.userpreferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.student.R;

import java.util.Date;

public class UserSettingsActivity extends PreferenceActivity {

    private static final String TAG = UserSettingsActivity.class.getSimpleName();

    /**
     * These mirror the checkboxes and stay false until NOTIFY_GET_USER_SETTINGS arrives. onPause
     * sends whatever they hold at that moment, once they have been loaded.
     */
    private boolean notificationEnabled;

    /**
     * Once set, this stays true for the life of the activity, so later pauses store the values
     * even if no new reply has arrived.
     */
    private boolean settingsLoaded;

    private boolean crashReportAllowed;

    private boolean autoDownloadEnabled;

    private CheckBoxPreference notificationPreference;

    private CheckBoxPreference sendReportPreference;

    private CheckBoxPreference autoDownloadPreference;

    private Tracker tracker;

    private IntentFilter intentFilter = new IntentFilter();

    /**
     * Bundle.getBoolean returns false for a missing key, so any setting absent from the reply is
     * loaded and later stored as false.
     */
    private BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.d(TAG, "onReceive");
                if (TextUtils.equals(intent.getAction(), "com.norsanix.authentication.action.NOTIFY_GET_USER_SETTINGS")) {
                    Bundle bundle = intent.getExtras();
                    notificationEnabled = bundle.getBoolean("is_notification_enabled");
                    notificationPreference.setChecked(notificationEnabled);
                    crashReportAllowed = bundle.getBoolean("is_send_crash_report_allowed");
                    sendReportPreference.setChecked(crashReportAllowed);
                    autoDownloadEnabled = bundle.getBoolean("is_auto_download_enabled");
                    autoDownloadPreference.setChecked(autoDownloadEnabled);
                    settingsLoaded = true;
                }
            }
        }
    };

    @Override
    @SuppressWarnings("deprecation")
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_notification);
        autoDownloadPreference = (CheckBoxPreference) findPreference("prefAutoDownload");
        notificationPreference = (CheckBoxPreference) findPreference("prefNotification");
        sendReportPreference = (CheckBoxPreference) findPreference("prefSendReport");
        tracker = BaseApp.getTracker();
        notificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true lets the checkbox take the new value; the field keeps it so that
                // onPause can send it.
                notificationEnabled = (Boolean) newValue;
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("SETTINGS_WINDOW")
                        .setAction("SETTING_NOTIFICATION_TONE")
                        .setCustomDimension(2, new Date().toString())
                        .setLabel(notificationEnabled ? "SETTING_ENABLED" : "SETTING_DISABLED")
                        .build());
                return true;
            }
        });
        sendReportPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                crashReportAllowed = (Boolean) newValue;
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("SETTINGS_WINDOW")
                        .setAction("SETTING_SEND_CRASH_REPORT")
                        .setCustomDimension(2, new Date().toString())
                        .setLabel(crashReportAllowed ? "SETTING_ENABLED" : "SETTING_DISABLED")
                        .build());
                return true;
            }
        });
        autoDownloadPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                autoDownloadEnabled = (Boolean) newValue;
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("SETTINGS_WINDOW")
                        .setAction("SETTING_AUTO_DOWNLOAD")
                        .setCustomDimension(2, new Date().toString())
                        .setLabel(autoDownloadEnabled ? "SETTING_ENABLED" : "SETTING_DISABLED")
                        .build());
                return true;
            }
        });
        intentFilter.addAction("com.norsanix.authentication.action.NOTIFY_GET_USER_SETTINGS");
        // Fetch parent
        LinearLayout parent = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        // Inflate the layout for the toolbar
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, parent, false);
        toolbar.setPadding(0, (int) getResources().getDimension(R.dimen.activity_vertical_margin), 0, 0);
        parent.addView(toolbar, 0); // Inserted at the "top"
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation arrow simply finishes this activity instead of navigating up.
                UserSettingsActivity.this.finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        toolbar.setBackgroundColor(getResources().getColor(R.color.orange));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getListView().setBackgroundColor(getResources().getColor(R.color.background));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before sending GET_USER_SETTINGS makes sure the reply has a receiver. The
        // application context gives the same LocalBroadcastManager instance that onPause
        // unregisters from.
        LocalBroadcastManager.getInstance(BaseApp.getAppContext()).registerReceiver(settingsReceiver, intentFilter);
        sendLocalBroadcast(new Intent("com.norsanix.authentication.action.GET_USER_SETTINGS"));
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // All three values are sent on every pause once loaded, whether or not any changed.
        if (settingsLoaded) {
            Intent storeSettingsIntent = new Intent("com.norsanix.authentication.action.STORE_USER_SETTINGS");
            Bundle settings = new Bundle();
            settings.putBoolean("is_notification_enabled", notificationEnabled);
            settings.putBoolean("is_send_crash_report_allowed", crashReportAllowed);
            settings.putBoolean("is_auto_download_enabled", autoDownloadEnabled);
            storeSettingsIntent.putExtras(settings);
            Log.d(TAG, "sending ACTION_STORE_USER_SETTINGS");
            sendLocalBroadcast(storeSettingsIntent);
        }
        LocalBroadcastManager.getInstance(BaseApp.getAppContext()).unregisterReceiver(settingsReceiver);
    }

    private void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(BaseApp.getAppContext()).sendBroadcast(intent);
    }

}
