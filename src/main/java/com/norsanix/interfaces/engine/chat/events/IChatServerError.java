/*
 * Read-only contract exposing a single reason string for a server error.
 */
package com.norsanix.interfaces.engine.chat.events;

public interface IChatServerError {
    String getReason();
}
