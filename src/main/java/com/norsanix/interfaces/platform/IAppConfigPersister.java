/*
 * Storage contract for AppConfig, which AuthenticationManager reads at start and overwrites only
 * when a received config differs.
 */
package com.norsanix.interfaces.platform;

import com.norsanix.interfaces.business.authentication.events.AppConfig;

public interface IAppConfigPersister {
	AppConfig getAppConfig(); 
	void storeAppConfig(AppConfig config);
	void clearData();
}
