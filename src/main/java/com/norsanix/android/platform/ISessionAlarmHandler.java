/*
 * Callbacks that turn session alarms into events, two of them carrying a session id.
 */
package com.norsanix.android.platform;

public interface ISessionAlarmHandler {
    void notifySessionAlarm();

    void notifySessionEndAlarm(Long sessionId);

    void notifySessionEndWarning(Long sessionId);
}
