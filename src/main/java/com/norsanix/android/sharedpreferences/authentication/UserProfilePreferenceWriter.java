package com.norsanix.android.sharedpreferences.authentication;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.sharedpreferences.ObfuscatedSharedPreferences;
import com.norsanix.interfaces.business.authentication.events.UserProfile;

/**
 * Stores user profile values in shared preferences
 *
 */
public class UserProfilePreferenceWriter implements IUserProfilePrefernceWriter {
    private static final String logTag = UserProfilePreferenceWriter.class.getSimpleName();
    /**
     * Built eagerly at class load, and the context field below is read at that moment, so the
     * application context must already be available before this class is first touched.
     */
    private static UserProfilePreferenceWriter instance = new UserProfilePreferenceWriter();

    public static UserProfilePreferenceWriter getInstance() {
        return instance;
    }

    protected Context context = BaseApp.getAppContext();

    @Override
    public void writeUserProfile(UserProfile profile) {
        Log.d(logTag, "writeUserProfileToPreference");
        SharedPreferences preferences = context.getSharedPreferences("userProfile.preferences",
                Context.MODE_PRIVATE);
        // write user info as individual prefs to shared preferences
        ObfuscatedSharedPreferences.Editor editor = new ObfuscatedSharedPreferences(context, preferences)
                .createEditor();
        // userId uses the long variant and the three verification flags below use the boolean
        // variant; a reader must fetch each key with the matching type.
        editor.putEncryptedLong("userId", profile.getUserId());
        editor.putEncryptedString("email", profile.getEmail());
        editor.putEncryptedString("firstName", profile.getFirstName());
        editor.putEncryptedString("lastName", profile.getLastName());
        editor.putEncryptedString("role", profile.getRole());
        editor.putEncryptedString("authToken", profile.getAuthToken());
        editor.putEncryptedString("tncVersion", profile.getTncVersion());
        editor.putEncryptedString("profile_pic_url", profile.getProfilePicUrl());
        editor.putEncryptedString("login_type", profile.getLoginType());
        editor.putEncryptedString("contact_number", profile.getContactNumber());
        editor.putEncryptedString("phone_code", profile.getPhoneCode());
        editor.putEncryptedBoolean("appliedCoupon", profile.getAppliedCoupon());
        editor.putEncryptedBoolean("isEmailVerified", profile.getIsEmailVerified());
        editor.putEncryptedBoolean("isContactNumberVerified", profile.getIsContactNumberVerified());
        // commit() writes synchronously, so every field above is stored together by the time the
        // method returns.
        editor.commit();
    }

    @Override
    public void clearProfile() {
        Log.d(logTag, "clearUserProfilePreferences");
        SharedPreferences user_info_preferences = context.getSharedPreferences(
                "userProfile.preferences", Context.MODE_PRIVATE);
        ObfuscatedSharedPreferences.Editor editor = new ObfuscatedSharedPreferences(context, user_info_preferences)
                .createEditor();
        // Removal goes through the wrapper's editor, and the following commit() stores the emptied
        // state before returning.
        editor.clearAll();
        editor.commit();
    }
}
