/*
 * Lifecycle and configuration hooks for the REST layer: start and stop, app config, user profile,
 * user settings, lost authentication, and a new auth token arriving through onTokenRefresh.
 */
package com.norsanix.android.engine.rest;

import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.usersettings.UserSettings;

public interface IRestLayer {

    void onStart();

    void applyAppConfig(AppConfig appConfig);

    void onTokenRefresh(String token);

    void applyUserProfile(UserProfile userProfile);

    void applyUserSettings(UserSettings settings);

    void onAuthenticationLost();

    void onStop();
}
