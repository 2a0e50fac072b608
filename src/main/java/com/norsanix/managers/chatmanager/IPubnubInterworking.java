/*
 * Declares the operations a chat connection layer exposes, with initialize receiving a chat
 * engine, the IChatDatabaseOperations store and an event bus. Connection, messaging, typing,
 * presence, room and history calls then work in terms of user ids. Ids and timestamps are mostly
 * boxed Long, while history range ends are primitive long.
 */
package com.norsanix.managers.chatmanager;

import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.engine.chat.IChatEngine;

import java.io.File;
import java.util.ArrayList;

public interface IPubnubInterworking {

    void clearUser();

    /**
     * The range ends are primitives, but userId is boxed, so only the user id can be passed as
     * null.
     */
    void getHistoryChatMessages(long startTime, long endTime, Long userId);

    void updateUserProfile(UserProfile profile);

    void initialize(IChatEngine chatEngine, IChatDatabaseOperations persistence, IEventBus eventBus);

    void sendTyping(Long targetUserId);

    void updateLastTimeOfChat(Long userId, Long timeStamp);

    /**
     * The mime type and file name travel as separate arguments beside the File, so they need not
     * match the file object itself.
     */
    void sendFileInChat(Long timeStamp, Long receiverId, File file, String mimeType, String fileName);

    void sendMessage(Long timeStamp, Long targetUserId, String messageText);

    void onUserJoinedRoom(Long userId, String roomId);

    void setOnlineStatus(final String status, final ChatConstants.OnlineStatusType statusType);

    /**
     * Takes a concrete ArrayList rather than List, so callers must pass that type, and refresh is
     * a primitive flag.
     */
    void getOnlineAvailability(ArrayList<Long> userIds, boolean refresh);

    void onChatDisconnected(boolean forceRetry);

    void connect();

    /**
     * Same parameter shape as getHistoryChatMessages, with primitive range ends and a boxed user
     * id.
     */
    void getLatestHistoryChatMessages(long startTime, long endTime, Long userId);

    void sendStopTyping(Long targetUserId);

    void updateSenderWithNewMessage(Long senderId, Long timeStamp, String senderName);

    void rememberRoomId(Long userId, String roomId);

    void disconnect();

    void createRoom(Long userId);

    void onChatConnected();

    void clearNewMessagesCount(Long userId);
}
