/*
 * Contract for persisting a user profile and for clearing whatever profile is stored.
 */
package com.norsanix.android.sharedpreferences.authentication;

import com.norsanix.interfaces.business.authentication.events.UserProfile;

public interface IUserProfilePrefernceWriter {
    void writeUserProfile(UserProfile profile);

    void clearProfile();
}
