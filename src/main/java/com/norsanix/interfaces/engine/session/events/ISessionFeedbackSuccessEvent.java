/*
 * Empty marker interface; only its type conveys the outcome.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ISessionFeedbackSuccessEvent {

}
