/*
 * Pairs a retry flag with a String reason for the error.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ICallConnectionErrorEvent {

    boolean isRetry();
    String getReason();
}
