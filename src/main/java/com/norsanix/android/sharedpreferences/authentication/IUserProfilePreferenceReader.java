package com.norsanix.android.sharedpreferences.authentication;

import com.norsanix.interfaces.business.authentication.events.UserProfile;

public interface IUserProfilePreferenceReader {
    /**
     * @return the stored profile; never null, its fields are null when nothing is stored
     */
    UserProfile getUserProfile();
}
