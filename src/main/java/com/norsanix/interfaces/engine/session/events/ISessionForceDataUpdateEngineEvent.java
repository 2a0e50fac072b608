/*
 * Carries a single Long update timestamp and nothing else.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ISessionForceDataUpdateEngineEvent {

    Long getUpdateTimeStamp();
}
