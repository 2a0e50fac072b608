/*
 * No members, so the failure carries neither reason nor session id.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IGetStudentActiveNumberFailureEvent {

}
