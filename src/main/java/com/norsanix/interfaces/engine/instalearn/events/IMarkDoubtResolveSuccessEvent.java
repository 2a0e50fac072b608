/*
 * Returns the broadcast id and doubt id, the same pair that IAcceptDoubtSuccessEvent exposes.
 */
package com.norsanix.interfaces.engine.instalearn.events;

public interface IMarkDoubtResolveSuccessEvent {
	String getBroadcastId();
	String getDoubtId();
}
