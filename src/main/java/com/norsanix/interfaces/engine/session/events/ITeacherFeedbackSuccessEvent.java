/*
 * Has no methods, so no feedback content travels with it.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ITeacherFeedbackSuccessEvent {

}
