/*
 * Event contract exposing only the Long id of the session being warned about.
 */
package com.norsanix.interfaces.platform;

public interface ISessionEndWarningEvent {
	Long getSessionId();
}
