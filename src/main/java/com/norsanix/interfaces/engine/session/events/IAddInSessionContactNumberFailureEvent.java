/*
 * Failure event whose only data is an error message string.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IAddInSessionContactNumberFailureEvent {
    String getErrorMessage();
}
