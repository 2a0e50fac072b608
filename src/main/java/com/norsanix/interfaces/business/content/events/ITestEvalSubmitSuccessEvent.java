/*
 * Carries only the attempt id of an evaluation submission that succeeded.
 */
package com.norsanix.interfaces.business.content.events;

public interface ITestEvalSubmitSuccessEvent {

    public String getAttemptId();



}
