/*
 * Exposes an error code as a String rather than a number.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ISessionCSCallFailureEvent {

    String getErrorCode();
}
