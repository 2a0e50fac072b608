package com.norsanix.managers.common.socket;

import io.socket.b.a_2;

/**
 * Registers callbacks either on the main socket or on the whiteboard (RTC) socket.
 */
public interface ISocketListener {
    void addListener(String eventType, a_2.a_3 callback);
    void removeListener(String eventType, a_2.a_3 callback);
    void addWhiteboardListener(String eventType, a_2.a_3 callback);
    void removeWhiteboardListener(String eventType, a_2.a_3 callback);
}
