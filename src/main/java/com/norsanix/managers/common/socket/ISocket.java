/*
 * Lifecycle contract for an object that owns socket connections: set up, authenticate a user,
 * apply settings, replace the token, drop on lost authentication, and release.
 */
package com.norsanix.managers.common.socket;

import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.usersettings.UserSettings;

public interface ISocket {
    public void initialize();

    public void authenticate(UserProfile user);

    public void applySettings(UserSettings userSettings);

    public void setAuthToken(String authToken);

    public void onAuthenticationLost();

    public void release();
}
