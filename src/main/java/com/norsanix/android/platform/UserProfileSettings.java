/*
 * Gives one entry point to stored user data. Profile reads and writes go to the profile reader and
 * writer, which are fetched once in the constructor. GCM registration data, the user-id link and
 * the app version go to GcmRegPreferenceHandler, and user settings go to UserPreferencesPersister;
 * both are looked up on each call. Every method only delegates, so no state is held here beyond
 * the two cached references.
 */
package com.norsanix.android.platform;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.sharedpreferences.authentication.GcmRegPreferenceHandler;
import com.norsanix.android.sharedpreferences.authentication.IUserProfilePreferenceReader;
import com.norsanix.android.sharedpreferences.authentication.IUserProfilePrefernceWriter;
import com.norsanix.android.sharedpreferences.authentication.UserPreferencesPersister;
import com.norsanix.android.sharedpreferences.authentication.UserProfilePreferenceReader;
import com.norsanix.android.sharedpreferences.authentication.UserProfilePreferenceWriter;
import com.norsanix.interfaces.business.authentication.events.GcmPreference;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.usersettings.UserSettings;
import com.norsanix.interfaces.platform.IUserProfileSetting;

public class UserProfileSettings implements IUserProfileSetting {
	private static final String LOG_TAG = UserProfileSettings.class.getSimpleName();

	/**
	 * Built eagerly at class load, which also obtains the profile reader and writer at that
	 * moment.
	 */
	private static UserProfileSettings instance = new UserProfileSettings();
	private IUserProfilePrefernceWriter profileWriter;
	private IUserProfilePreferenceReader profileReader;

	private UserProfileSettings(){
		profileWriter = UserProfilePreferenceWriter.getInstance();
		profileReader = UserProfilePreferenceReader.getInstance();
	}

	public static UserProfileSettings getInstance(){
		return instance;
	}

	@Override
	public UserProfile getUserProfileFromPreference() {
		Log.d(LOG_TAG, "getUserProfileFromPreference");
		return profileReader.getUserProfile();
	}

	@Override
	public void storeUserProfile(UserProfile userProfile) {
		Log.d(LOG_TAG, "storeUserProfile");
		profileWriter.writeUserProfile(userProfile);
	}

	@Override
	public void clearUserProfile() {
		Log.d(LOG_TAG, "clearUserProfile");
		profileWriter.clearProfile();
	}

	@Override
	public void writeGcmPreference(String gcmRegId, int appVersion) {
		GcmRegPreferenceHandler.getInstance().writeGcmPreference(gcmRegId, appVersion);
	}

	@Override
	public void updateUserIdForGcm(Long userId) {
		GcmRegPreferenceHandler.getInstance().updateUserIdForGcm(userId);
	}

	@Override
	public void storeUserSettings(UserSettings settings) {
		UserPreferencesPersister.getInstance().storeUserSettings(settings);
	}

	@Override
	public UserSettings getUserSettings() {
		return UserPreferencesPersister.getInstance().getUserSettings();
	}

	/**
	 * Touches only the GCM handler; the stored profile is removed separately through
	 * clearUserProfile.
	 */
	@Override
	public void invalidateUser() {
		GcmRegPreferenceHandler.getInstance().invalidateUser();
	}

	@Override
	public GcmPreference getGcmPreference() {
		return GcmRegPreferenceHandler.getInstance().getGcmPreference();
	}

	/**
	 * Recorded through GcmRegPreferenceHandler.updateNewAppVersion, next to the GCM data rather
	 * than with the user settings.
	 */
	@Override
	public void updateAppVersionForWhatsNew(int appVersion) {
		GcmRegPreferenceHandler.getInstance().updateNewAppVersion(appVersion);
	}
}
