/*
 * Exposes a single message string describing the failure.
 */
package com.norsanix.interfaces.engine.instalearn.events;

public interface IAcceptDoubtFailureEvent {
	String getMessage();
}
