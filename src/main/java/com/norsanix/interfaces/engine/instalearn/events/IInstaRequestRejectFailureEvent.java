/*
 * Exposes one id string, and the public modifier is already implicit in an interface.
 */
package com.norsanix.interfaces.engine.instalearn.events;

public interface IInstaRequestRejectFailureEvent {

	public String getId();

}
