/*
 * Has the same single getId accessor as IInstaRequestRejectFailureEvent.
 */
package com.norsanix.interfaces.engine.instalearn.events;

public interface IInstaRequestRejectSuccessEvent {

	public String getId();
}
