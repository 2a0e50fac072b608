package com.norsanix.interfaces.business;

import com.norsanix.interfaces.business.authentication.events.AppConfig;

/**
 * Posted by ManagerLifeCycleController each time a configuration has been applied to media, the
 * REST layer and every manager.
 */
public interface IServiceStartedEvent
{
    /**
     * Application configuration event.
     *
     * @return Application configuration.
     */
    AppConfig getAppConfig();
}
