/*
 * No members, so the failure carries no message or session id.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ISessionFeedbackFailureEvent {

}
