package com.norsanix.android.ui.chat;

import com.norsanix.Utilities.ChatConstants.ChatOnlineStatus;
import com.norsanix.Utilities.ChatConstants.OnlineStatusType;

/**
 * What the chat window controller asks of its host.
 */
public interface IChatViewControllerCallback {
    void onTypingStarted();

    void onTypingStopped();

    void onChatOnlineStatusChanged(ChatOnlineStatus onlineStatus);

    void onOnlineStatusTypeChanged(OnlineStatusType onlineStatusType);

    /** The history of unread messages has been shown: the messages count as read. */
    void onMessagesRead();

    /** The camera button was pressed. */
    void onCameraClicked();

    /** The attach button was pressed. */
    void onAttachClicked();
}
