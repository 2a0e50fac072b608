/*
 * Pairs an integer progress value with the id of the attempt being submitted.
 */
package com.norsanix.interfaces.business.content.events;

public interface ITestEvalSubmitProgressEvent {

    public int getProgress();
    public String getAttemptId();

}
