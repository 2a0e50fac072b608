package com.norsanix.interfaces.business.chat.events;

/**
 * Implement this interface to create an event that will be generated when ever
 * there is an error in socket communication
 */

public interface ISocketErrorEvent {
}
