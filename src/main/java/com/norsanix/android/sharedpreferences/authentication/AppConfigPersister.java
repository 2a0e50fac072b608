/*
 * A singleton that keeps one AppConfig as Gson JSON under one key in a private preferences file.
 * storeAppConfig overwrites it, clearData removes it, and getAppConfig parses it back or builds a
 * default.
 */
package com.norsanix.android.sharedpreferences.authentication;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.RtcConfig;
import com.norsanix.interfaces.platform.IAppConfigPersister;

/**
 * Stores the last AppConfig as JSON. Before any is stored, a default AppConfig (features off,
 * default RtcConfig as the engine uses when the server sends no rtc_data) is returned, never null.
 */
public class AppConfigPersister implements IAppConfigPersister {
    private static final String logTag = AppConfigPersister.class.getSimpleName();
    private static final String KEY_APP_CONFIG = "app_config";
    private static AppConfigPersister instance = new AppConfigPersister();

    public static IAppConfigPersister getInstance() {
        return instance;
    }

    /**
     * Opened when the class creates its static instance, so BaseApp's app context must already
     * exist on first use.
     */
    private final SharedPreferences preferences = BaseApp.getAppContext()
            .getSharedPreferences("appConfig.preferences", Context.MODE_PRIVATE);
    private final Gson gson = new Gson();

    @Override
    public AppConfig getAppConfig() {
        String json = preferences.getString(KEY_APP_CONFIG, null);
        AppConfig config = json == null ? null : gson.fromJson(json, AppConfig.class);
        Log.d(logTag, "getAppConfig: stored " + (config != null));
        if (config == null) {
            config = new AppConfig();
            // A new default is built on every call, so a caller changing it does not change what
            // later calls get.
            config.setRtcConfig(new RtcConfig());
        }
        return config;
    }

    @Override
    public void storeAppConfig(AppConfig config) {
        // commit is synchronous, so a getAppConfig right after it sees the new JSON.
        preferences.edit().putString(KEY_APP_CONFIG, gson.toJson(config)).commit();
    }

    @Override
    public void clearData() {
        preferences.edit().clear().commit();
    }
}
