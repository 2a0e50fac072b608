/*
 * Returns the broadcast id and the doubt id, both as strings.
 */
package com.norsanix.interfaces.engine.instalearn.events;

public interface IAcceptDoubtSuccessEvent {
	String getBroadcastId();
	String getDoubtId();	
}
