/*
 * Gives the attempt id through attemptId(), with no get prefix, and the test id through
 * getTestId().
 */
package com.norsanix.interfaces.engine.content.events;

public interface ITestSubmitFailureEvent {


    String attemptId();
    String getTestId();
}
