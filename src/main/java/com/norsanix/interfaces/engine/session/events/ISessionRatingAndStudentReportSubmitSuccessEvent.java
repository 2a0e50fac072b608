/*
 * Empty interface; implementers signal completion purely through the type.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ISessionRatingAndStudentReportSubmitSuccessEvent {

}
