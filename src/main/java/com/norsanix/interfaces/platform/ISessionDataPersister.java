/*
 * Storage contract for per-session health-check flags, keyed by Long session id, and for a latest
 * session time value.
 */
package com.norsanix.interfaces.platform;

public interface ISessionDataPersister {
	boolean isSessionHealthCheckDone(Long sessionId);
	void setSessionHealthCheckDone(Long sessionId);
	void storeLatestSessionTime(Long sessionId);
	Long getLatestSessionTime();
	void clearData();
}
