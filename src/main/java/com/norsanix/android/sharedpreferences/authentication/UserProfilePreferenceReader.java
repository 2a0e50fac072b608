/*
 * Rebuilds a UserProfile from the profile preferences file, fetching each field through the
 * getDecrypted calls of a wrapper made by getPreferences. StudentProfilePreferenceReader shares
 * the context field and this protected method, and reads grade info from the same file.
 */
package com.norsanix.android.sharedpreferences.authentication;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.sharedpreferences.ObfuscatedSharedPreferences;
import com.norsanix.interfaces.business.authentication.events.UserProfile;

/**
 * Reads the user profile that UserProfilePreferenceWriter stores, with the same file and keys.
 */
public class UserProfilePreferenceReader implements IUserProfilePreferenceReader {
    private static final String logTag = UserProfilePreferenceReader.class.getSimpleName();
    private static UserProfilePreferenceReader instance = new UserProfilePreferenceReader();

    public static UserProfilePreferenceReader getInstance() {
        return instance;
    }

    /**
     * Taken from BaseApp when each reader object is constructed, which for the singletons happens
     * at class load; subclasses read it as well.
     */
    protected Context context = BaseApp.getAppContext();

    /**
     * Returns a new wrapper on every call, around the platform preferences for this file name.
     * Callers use it for one read and do not keep it.
     */
    protected ObfuscatedSharedPreferences getPreferences() {
        SharedPreferences preferences = context.getSharedPreferences("userProfile.preferences",
                Context.MODE_PRIVATE);
        return new ObfuscatedSharedPreferences(context, preferences);
    }

    @Override
    public UserProfile getUserProfile() {
        Log.d(logTag, "getUserProfile");
        ObfuscatedSharedPreferences preferences = getPreferences();
        // The profile object is always returned and is never null. Before anything is written,
        // every field comes back null, including userId and authToken. Callers detect a missing
        // profile by checking fields, not by checking the object.
        UserProfile profile = new UserProfile();
        // Long and Boolean fields pass a boxed null default, so an absent key stays null rather
        // than becoming 0 or false. Every key here must match the writer's exactly.
        profile.setUserId(preferences.getDecryptedLong("userId", null));
        profile.setEmail(preferences.getDecryptedString("email", null));
        profile.setFirstName(preferences.getDecryptedString("firstName", null));
        profile.setLastName(preferences.getDecryptedString("lastName", null));
        profile.setRole(preferences.getDecryptedString("role", null));
        profile.setAuthToken(preferences.getDecryptedString("authToken", null));
        profile.setTncVersion(preferences.getDecryptedString("tncVersion", null));
        profile.setProfilePicUrl(preferences.getDecryptedString("profile_pic_url", null));
        profile.setLoginType(preferences.getDecryptedString("login_type", null));
        profile.setContactNumber(preferences.getDecryptedString("contact_number", null));
        profile.setPhoneCode(preferences.getDecryptedString("phone_code", null));
        profile.setAppliedCoupon(preferences.getDecryptedBoolean("appliedCoupon", null));
        profile.setIsEmailVerified(preferences.getDecryptedBoolean("isEmailVerified", null));
        profile.setIsContactNumberVerified(preferences.getDecryptedBoolean("isContactNumberVerified", null));
        return profile;
    }
}
