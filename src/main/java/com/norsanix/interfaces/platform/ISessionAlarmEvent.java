/*
 * Marker interface with no members that is identified by its type alone.
 */
package com.norsanix.interfaces.platform;

public interface ISessionAlarmEvent {
}
