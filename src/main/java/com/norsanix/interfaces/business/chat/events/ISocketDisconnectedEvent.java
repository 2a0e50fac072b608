package com.norsanix.interfaces.business.chat.events;

/**
 * Implement this interface to create an event that will be generated whenever
 * the socket connection to the server goes down
 */

public interface ISocketDisconnectedEvent {
}
