/*
 * Alarm contract exposing an attempt id and a test id, both as strings.
 */
package com.norsanix.interfaces.platform;

public interface ITestEndAlarm {
	String getAttemptId();
	String getTestId();
}
