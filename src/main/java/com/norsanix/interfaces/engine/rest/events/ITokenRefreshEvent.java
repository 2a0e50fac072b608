/*
 * Exposes a single String token through one getter.
 */
package com.norsanix.interfaces.engine.rest.events;

public interface ITokenRefreshEvent
{
    String getToken();
}
