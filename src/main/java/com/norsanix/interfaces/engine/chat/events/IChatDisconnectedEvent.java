/*
 * Carries one flag telling whether a retry should be forced.
 */
package com.norsanix.interfaces.engine.chat.events;

public interface IChatDisconnectedEvent {
    boolean shouldForceRetry();
}
