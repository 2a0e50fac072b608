package com.norsanix.android.engine.rest;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.engine.rest.filters.RestFilterController;
import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.usersettings.UserSettings;

/**
 * Singleton bridge that forwards session and profile events to the filter controller and keeps the
 * ServiceGenerator auth token in step with the session.
 */
public class RestController implements IRestLayer {

    private static final String TAG = RestController.class.getSimpleName();

    private static RestController instance = new RestController();
    private IRestFilterController filterController;

    public static RestController getInstance() {
        return instance;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        // filterController is assigned only here, so onStart must run before any other method, or
        // they will dereference null.
        filterController = RestFilterController.getInstance();
        filterController.onStart();
    }

    @Override
    public void applyUserProfile(UserProfile userProfile) {
        filterController.applyUserProfile(userProfile);
        // Later requests from every generated client carry this profile's token.
        ServiceGenerator.setAuthToken(userProfile.getAuthToken());
    }

    @Override
    public void applyUserSettings(UserSettings psSettings) {
        filterController.applyUserSettings(psSettings);
    }

    @Override
    public void onAuthenticationLost() {
        filterController.onAuthenticationLost();
        // Cleared when authentication is lost, so requests go out without a token until a profile
        // or refresh supplies one.
        ServiceGenerator.setAuthToken(null);
    }

    @Override
    public void onTokenRefresh(String token) {
        ServiceGenerator.setAuthToken(token);
    }

    @Override
    public void onStop() {
        filterController.onStop();
    }

    @Override
    public void applyAppConfig(AppConfig appConfig) {
        filterController.applyAppConfig(appConfig);
    }


}
