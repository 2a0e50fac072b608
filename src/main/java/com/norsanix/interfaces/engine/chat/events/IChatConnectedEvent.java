/*
 * Marker interface with no methods; its type is the whole signal.
 */
package com.norsanix.interfaces.engine.chat.events;

public interface IChatConnectedEvent {
}
