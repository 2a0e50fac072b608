package com.norsanix.interfaces.business.session.events;

/**
 * Warning that session will end
 *
 */
public interface ISessionEndWarningNotification {
	/**
	 * Boxed Long, so the session id may be null.
	 */
	public Long getSessionId();
}
