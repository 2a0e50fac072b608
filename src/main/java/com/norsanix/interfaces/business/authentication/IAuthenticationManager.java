/*
 * Authentication contract: log in with credentials or a social auth code, fetch the app
 * configuration, read and store user settings and profile, read the what's-new text, register with
 * or remove a user id from GCM, and log out.
 */
package com.norsanix.interfaces.business.authentication;

import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.usersettings.UserSettings;

import java.util.List;

public interface IAuthenticationManager {

    /**
     * Only this method and the getters return a result; the login, fetch, register and logout
     * calls return void, so their outcomes are not handed back to the caller.
     */
    boolean checkLogin();
    void fetchConfig();
    void socialLogin(String authCode, String partner, String deviceId);
    void login(String userName, String password, String deviceId);
    UserSettings getUserSettings();
    void storeUserSettings(UserSettings userSettings);
    UserProfile getUserProfile();
    AppConfig getAppConfig();
    List<WhatsNewData> getWhatsNewText();
    void registerOnGcm(final int appVersion);
    void removeUserIdFromGcmServer(final Long userId);
    void logout();
}
