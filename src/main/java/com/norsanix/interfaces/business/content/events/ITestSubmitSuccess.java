/*
 * Carries only the attempt id of a test submission that succeeded.
 */
package com.norsanix.interfaces.business.content.events;

public interface ITestSubmitSuccess {

    public String getAttemptId();

}
