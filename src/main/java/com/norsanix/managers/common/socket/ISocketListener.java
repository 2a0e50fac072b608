/*
 * Registers and removes socket.io event callbacks by event name, on a main channel and, through
 * the whiteboard pair, on a separate whiteboard channel.
 */
package com.norsanix.managers.common.socket;

import io.socket.emitter.Emitter;

public interface ISocketListener {
    void addListener(String eventType, Emitter.Listener callback);
    void removeListener(String eventType, Emitter.Listener callback);
    void addWhiteboardListener(String eventType, Emitter.Listener callback);
    void removeWhiteboardListener(String eventType, Emitter.Listener callback);
}
