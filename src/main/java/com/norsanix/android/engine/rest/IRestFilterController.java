package com.norsanix.android.engine.rest;

import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.usersettings.UserSettings;

/**
 * Start, stop, authentication-lost, config, profile and settings hooks. Unlike IRestLayer, it has
 * no token refresh hook.
 */
public interface IRestFilterController {

    void onStart();

    void applyAppConfig(AppConfig appConfig);

    void applyUserProfile(UserProfile userProfile);

    void applyUserSettings(UserSettings settings);

    void onAuthenticationLost();

    void onStop();
}
