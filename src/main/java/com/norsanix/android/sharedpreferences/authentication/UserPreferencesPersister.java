/*
 * Persists three boolean user settings in their own preferences file and builds a new UserSettings
 * from that file on every read. A write commits the values first and only then posts an update
 * event on the bus. A subscriber that calls getUserSettings in response therefore sees the new
 * values.
 */
package com.norsanix.android.sharedpreferences.authentication;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.interfaces.business.usersettings.UserSettings;
import com.norsanix.interfaces.platform.IUserPreferenceUpdate;

/**
 * Stores the user's settings and tells the bus (IUserPreferenceUpdate) when they are stored. On a
 * fresh install every setting is on.
 */
public class UserPreferencesPersister {
    private static final String logTag = UserPreferencesPersister.class.getSimpleName();
    private static UserPreferencesPersister instance = new UserPreferencesPersister();

    public static UserPreferencesPersister getInstance() {
        return instance;
    }

    /**
     * Resolved once, when the singleton is built during class loading, so the app context must
     * already be available the first time this class is touched.
     */
    private final SharedPreferences preferences = BaseApp.getAppContext()
            .getSharedPreferences("userSettings.preferences", Context.MODE_PRIVATE);

    public void storeUserSettings(UserSettings settings) {
        Log.d(logTag, "storeUserSettings");
        // commit writes synchronously and its boolean result is ignored; the event below is posted
        // whatever that result is.
        preferences.edit()
                .putBoolean("is_notification_enabled", settings.isNotificationEnabled())
                .putBoolean("is_send_crash_report_allowed", settings.isSendCrashReportAllowed())
                .putBoolean("is_auto_download_enabled", settings.isAutoDownloadEnabled())
                .commit();
        // The anonymous event carries no fields, so listeners must read the values back through
        // getUserSettings.
        EventBusImpl.getInstance().post(new IUserPreferenceUpdate() {
        });
    }

    public UserSettings getUserSettings() {
        UserSettings settings = new UserSettings();
        // A key that was never stored reads as true. After one storeUserSettings call all three
        // keys exist, and the stored values are returned instead.
        settings.setIsNotificationEnabled(preferences.getBoolean("is_notification_enabled", true));
        settings.setIsSendCrashReportAllowed(preferences.getBoolean("is_send_crash_report_allowed", true));
        settings.setAutoDownloadEnabled(preferences.getBoolean("is_auto_download_enabled", true));
        return settings;
    }
}
