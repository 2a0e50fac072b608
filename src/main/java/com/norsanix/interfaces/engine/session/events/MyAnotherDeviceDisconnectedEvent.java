/*
 * Marker interface with no members, so listeners can only match on its type.
 */
package com.norsanix.interfaces.engine.session.events;

public interface MyAnotherDeviceDisconnectedEvent {

}
