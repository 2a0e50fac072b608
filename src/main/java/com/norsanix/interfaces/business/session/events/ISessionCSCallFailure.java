/*
 * Reports failure through an error code string rather than a message.
 */
package com.norsanix.interfaces.business.session.events;

public interface ISessionCSCallFailure {
	String getErrorCode();
}
