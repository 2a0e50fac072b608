/*
 * Exposes only the attempt id, as a string.
 */
package com.norsanix.interfaces.engine.content.events;

public interface ITestEvalSubmitFailureEngineEvent {

    String getAttemptId();
}
