/*
 * Reports a reason string and whether the failed call may be retried.
 */
package com.norsanix.interfaces.business.session.events;

public interface ICallErrorEvent {
	public String getReason();
	public boolean isRetry();
}
