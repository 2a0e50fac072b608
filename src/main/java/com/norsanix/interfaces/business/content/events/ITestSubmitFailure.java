/*
 * Carries only the attempt id of a test submission that failed.
 */
package com.norsanix.interfaces.business.content.events;

public interface ITestSubmitFailure {

    public String getAttemptId();

}
