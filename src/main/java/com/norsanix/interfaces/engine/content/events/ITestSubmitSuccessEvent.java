/*
 * Same two accessors as ITestSubmitFailureEvent: attemptId() and getTestId().
 */
package com.norsanix.interfaces.engine.content.events;

public interface ITestSubmitSuccessEvent {

	String attemptId();
	String getTestId();
}
