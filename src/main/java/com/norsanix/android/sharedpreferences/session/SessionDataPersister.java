/*
 * Keeps session bookkeeping in the private "sessionData.preferences" file: the latest session time
 * as a long under "time", and one health-check flag. The singleton opens the file once, when the
 * instance is created, and reuses it for reads and writes. clearData looks the same file up again
 * by name. Writes use apply(), so they reach memory at once and disk in the background.
 */
package com.norsanix.android.sharedpreferences.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.interfaces.platform.ISessionDataPersister;

public class SessionDataPersister implements ISessionDataPersister {
    private static final String logTag = SessionDataPersister.class.getSimpleName();

    private static SessionDataPersister instance = new SessionDataPersister();

    public static SessionDataPersister getInstance() {
        return instance;
    }

    private Context context = App.getAppContext();
    /**
     * Field initializers run in order, so this lookup relies on context having been assigned on
     * the line above.
     */
    SharedPreferences preferences = context.getSharedPreferences("sessionData.preferences", Context.MODE_PRIVATE);


    @Override
    public void storeLatestSessionTime(Long latestSessionTime) {
        Log.d(logTag, "storeLatestSessionTime : " + latestSessionTime);
        SharedPreferences.Editor editor = preferences.edit();
        // putLong takes a primitive, so the Long argument is unboxed here and a null argument
        // throws NullPointerException.
        editor.putLong("time", latestSessionTime);
        editor.apply();
    }

    @Override
    public Long getLatestSessionTime() {
        // Returns 0 when no time has been stored, for example on first use or after clearData.
        Long latestSessionTime = preferences.getLong("time", 0l);
        Log.d(logTag, "getLatestSessionTime: " + latestSessionTime);
        return latestSessionTime;
    }

    @Override
    public void setSessionHealthCheckDone(Long sessionId) {
        Log.vf(logTag, "::setSessionHealthCheckDone:: called with" +
                "sessionId = [" + sessionId + "]");
        SharedPreferences.Editor editor = preferences.edit();
        // The sessionId is not part of the key, so once set, the flag reads true for every session
        // id until clearData runs.
        editor.putBoolean("SESSION_HEALTH_CHECK_DONE",true);
        editor.apply();
    }

    @Override
    public boolean isSessionHealthCheckDone(Long sessionId) {
        return preferences.getBoolean("SESSION_HEALTH_CHECK_DONE",false);
    }


    @Override
    public void clearData() {
        SharedPreferences sessionDataPreferences = context.getSharedPreferences("sessionData.preferences", Context.MODE_PRIVATE);
        Log.d(logTag, "clearData");
        SharedPreferences.Editor editor = sessionDataPreferences.edit();
        editor.clear();
        editor.apply();
    }
}
