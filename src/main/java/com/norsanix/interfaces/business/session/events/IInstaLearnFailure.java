/*
 * Carries a reason string with no retry flag, unlike the call error event.
 */
package com.norsanix.interfaces.business.session.events;

public interface IInstaLearnFailure {
	public String getReason();
}
