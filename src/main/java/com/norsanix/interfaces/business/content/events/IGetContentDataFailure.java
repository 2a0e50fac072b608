/*
 * Carries the error text along with the test and attempt ids it concerns.
 */
package com.norsanix.interfaces.business.content.events;

public interface IGetContentDataFailure {


    public String getError();
    public String getTestId();
    public String getAttemptId();
}
