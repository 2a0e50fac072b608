package com.norsanix.managers.chatmanager;

import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.interfaces.engine.chat.IChatEngine;

/**
 * The presence socket as the chat manager sees it: status, connection and its notifications.
 */
public interface ISocketInterworking {
    void initialize(IChatEngine chatEngine, IEventBus eventBus);

    void clearPendingTasks();

    void setStatus(String status, ChatConstants.OnlineStatusType type);

    void getMyStatus();

    void connect();

    void disconnect();

    boolean isSocketConnected();

    void notifyConnected();

    void notifyDisconnected();

    void notifyError();
}
