/*
 * Empty interface; no reason or user id comes with it.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IWhiteBoardDisconnectedEngineEvent {

}
