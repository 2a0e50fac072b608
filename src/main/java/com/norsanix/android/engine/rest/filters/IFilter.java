/*
 * Lists the callbacks that RestFilterController forwards to each filter: config updates,
 * authentication gained and authentication lost.
 */
package com.norsanix.android.engine.rest.filters;

import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;

public interface IFilter {
    
    void onConfigUpdated(AppConfig appConfig);
    
    void onAuthenticated(UserProfile userProfile);
    
    void onAuthenticationLost();
}
