/*
 * Empty marker; a failure here carries no reason or session id.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IGetLatestSessionFailureEvent {
  
}
