package com.norsanix.interfaces.business.chat.events;

/**
 * Implement this interface to create an event that will be generated if
 * a status request failed to be processed.
 */
public interface GetStatusRequestFailed {
}
