/*
 * Exposes one connection status value from ChatConstants for the chat socket.
 */
package com.norsanix.interfaces.engine.chat.events;

import com.norsanix.Utilities.ChatConstants;

public interface ChatSocketConnectionNotification {
    ChatConstants.ChatSocketConnectionStatus getChatSocketConnectionStatus();
}
