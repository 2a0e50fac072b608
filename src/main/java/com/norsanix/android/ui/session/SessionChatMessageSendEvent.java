/*
 * Wraps one chat Message as an event object; the constructor stores it, getMessage returns that
 * same reference, and toString prints it.
 */
package com.norsanix.android.ui.session;

import com.norsanix.android.ui.chat.Message;

public class SessionChatMessageSendEvent {

    public SessionChatMessageSendEvent(Message message) {
        this.message = message;
    }

    Message message;

    public Message getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "SessionChatMessageSendEvent{"
                + "messageParcel=" + message
                + '}';
    }
}
