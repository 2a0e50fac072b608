package com.norsanix.interfaces.business.chat.events;

/**
 * Implement this interface to create an event that will be generated whenever
 * the socket connects to the server
 */

public interface ISocketConnectedEvent {
}
