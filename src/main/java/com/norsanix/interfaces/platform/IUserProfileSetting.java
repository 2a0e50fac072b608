/*
 * Storage contract for the user profile, the user settings and the GCM preference record.
 * AuthenticationManager reads the profile and settings at start and derives the previous
 * what's-new version from getGcmPreference. It sends most of its writes through its resource
 * thread, but calls updateAppVersionForWhatsNew directly.
 */
package com.norsanix.interfaces.platform;

import com.norsanix.interfaces.business.authentication.events.GcmPreference;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.usersettings.UserSettings;

public interface IUserProfileSetting {
	void storeUserProfile(UserProfile userProfile);
	UserProfile getUserProfileFromPreference();
	void clearUserProfile();
	UserSettings getUserSettings();
	void storeUserSettings(UserSettings userSettings);
	GcmPreference getGcmPreference();
	void writeGcmPreference(String gcmRegId, int appVersion);
	void updateUserIdForGcm(Long userId);
	void invalidateUser();
	void updateAppVersionForWhatsNew(int updatedVersion);
}
