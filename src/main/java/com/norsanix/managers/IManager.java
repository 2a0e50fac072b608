/*
 * Lifecycle contract for managers: start with the app version, react to config, login, settings
 * and logout changes, then stop. AuthenticationManager implements it.
 */
package com.norsanix.managers;

import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.usersettings.UserSettings;

public interface IManager {
	public void start(int appVersion);
	public void updateAppConfig(AppConfig appConfig);
	public void onAuthenticated(UserProfile current);
	public void updateUserSettings(UserSettings current);
	public void clearUser();
	public void stop();
}
