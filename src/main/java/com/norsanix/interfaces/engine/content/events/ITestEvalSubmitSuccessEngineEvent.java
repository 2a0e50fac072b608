/*
 * Exposes only the attempt id, like its failure counterpart.
 */
package com.norsanix.interfaces.engine.content.events;

public interface ITestEvalSubmitSuccessEngineEvent {

    String getAttemptId();
}
