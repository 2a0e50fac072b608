/*
 * Callback for a test end alarm, with its notification method.
 */
package com.norsanix.android.platform;

public interface ITestAlarmHandler {

    void notifyTestEndAlarm(String testId, String notificationMethod);
}
