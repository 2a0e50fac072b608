/*
 * Exposes only the doubt state string.
 */
package com.norsanix.interfaces.engine.instalearn.events;

public interface IGetHistoryInstaHelpFailureEvent {
	String getDoubtState();
}
