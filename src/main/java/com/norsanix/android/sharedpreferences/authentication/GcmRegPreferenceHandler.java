/*
 * A singleton over a private preferences file with four values: the registration id and the app
 * version it was written for, the user id, and the what's-new app version. Each writer commits at
 * once. getGcmPreference reads all four together, with null for a missing id or user and -1 for a
 * missing version.
 */
package com.norsanix.android.sharedpreferences.authentication;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.interfaces.business.authentication.events.GcmPreference;

/**
 * Stores the GCM registration id, the app version it was made with, the user it is registered for
 * and the app version whose what's-new was last shown. -1 means unknown.
 */
public class GcmRegPreferenceHandler {
    private static final String logTag = GcmRegPreferenceHandler.class.getSimpleName();
    private static final String KEY_REG_ID = "gcm_reg_id";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_WHATS_NEW_APP_VERSION = "whats_new_app_version";
    private static GcmRegPreferenceHandler instance = new GcmRegPreferenceHandler();

    public static GcmRegPreferenceHandler getInstance() {
        return instance;
    }

    private final SharedPreferences preferences = BaseApp.getAppContext()
            .getSharedPreferences("gcmReg.preferences", Context.MODE_PRIVATE);

    public void writeGcmPreference(String gcmRegId, int appVersion) {
        Log.d(logTag, "writeGcmPreference: appVersion " + appVersion);
        // The id and its app version are committed together, so they are always stored as a pair.
        preferences.edit().putString(KEY_REG_ID, gcmRegId).putInt(KEY_APP_VERSION, appVersion).commit();
    }

    public void updateUserIdForGcm(Long userId) {
        Log.d(logTag, "updateUserIdForGcm: " + userId);
        SharedPreferences.Editor editor = preferences.edit();
        // Null removes the entry, so getGcmPreference then reports no user instead of a number.
        if (userId == null) {
            editor.remove(KEY_USER_ID);
        } else {
            editor.putLong(KEY_USER_ID, userId);
        }
        editor.commit();
    }

    /**
     * Forgets the user the registration belongs to; the registration id itself is kept.
     */
    public void invalidateUser() {
        Log.d(logTag, "invalidateUser");
        // Same effect as updateUserIdForGcm(null); the registration id and versions stay.
        preferences.edit().remove(KEY_USER_ID).commit();
    }

    public void updateNewAppVersion(int appVersion) {
        Log.d(logTag, "updateNewAppVersion: " + appVersion);
        // Kept apart from the registration's app version, so marking what's-new as shown leaves
        // that version unchanged.
        preferences.edit().putInt(KEY_WHATS_NEW_APP_VERSION, appVersion).commit();
    }

    public GcmPreference getGcmPreference() {
        // contains is checked first, so a missing user becomes null instead of the -1 default.
        Long userId = preferences.contains(KEY_USER_ID) ? preferences.getLong(KEY_USER_ID, -1L) : null;
        return new GcmPreference(preferences.getString(KEY_REG_ID, null), userId,
                preferences.getInt(KEY_APP_VERSION, -1), preferences.getInt(KEY_WHATS_NEW_APP_VERSION, -1));
    }
}
