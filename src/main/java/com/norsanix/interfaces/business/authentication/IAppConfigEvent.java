/*
 * Contract for events that carry an AppConfig, read through getConfig.
 */
package com.norsanix.interfaces.business.authentication;

import com.norsanix.interfaces.business.authentication.events.AppConfig;

public interface IAppConfigEvent {
    AppConfig getConfig();
}
