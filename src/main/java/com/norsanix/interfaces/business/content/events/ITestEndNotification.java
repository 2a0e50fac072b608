/*
 * Carries only the id of the attempt whose test ended.
 */
package com.norsanix.interfaces.business.content.events;

public interface ITestEndNotification {
    String getAttemptId();
}
