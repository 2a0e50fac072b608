/*
 * Alarm contract exposing only the Long id of the session it concerns.
 */
package com.norsanix.interfaces.platform;

public interface ISessionEndAlarm {
	Long getSessionId();
}
