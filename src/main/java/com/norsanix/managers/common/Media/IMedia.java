/*
 * Lifecycle contract for media: start or stop it, apply config, set the profile, and handle lost
 * authentication.
 */
package com.norsanix.managers.common.Media;

import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;

public interface IMedia {

    void startMedia(boolean isMediaEnabled);

    void stopMedia();

    void applyConfig(AppConfig appConfig);

    void setUserProfile(UserProfile userProfile);

    void handleAuthenticationLost();
}
