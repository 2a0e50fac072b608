/*
 * Empty interface; no error detail accompanies this failure type.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IGetUpcomingSessionFailedEngineEvent {

}
