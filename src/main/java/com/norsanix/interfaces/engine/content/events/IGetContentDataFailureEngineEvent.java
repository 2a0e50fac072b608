/*
 * Carries an error string plus the attempt id and content id.
 */
package com.norsanix.interfaces.engine.content.events;

public interface IGetContentDataFailureEngineEvent {

    String getError();

    String getAttemptId();

    String getContentId();
}
