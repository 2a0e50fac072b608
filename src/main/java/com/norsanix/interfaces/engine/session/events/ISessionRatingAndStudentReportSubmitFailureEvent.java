/*
 * Declares no members; failure details are not exposed through it.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ISessionRatingAndStudentReportSubmitFailureEvent {

}
