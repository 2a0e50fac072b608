package com.norsanix.managers.chatmanager;

import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.engine.chat.IChatEngine;

import java.io.File;
import java.util.ArrayList;

/**
 * initialize is the only method that supplies the chat engine, the persistence layer and the event
 * bus to an implementation.
 */
public interface IPubnubInterworking {

    void connect();

    /**
     * The range ends are primitives, but lastReadTimestamp is boxed, so only the timestamp can be
     * passed as null.
     */
    void subscribe(long from, long to, Long lastReadTimestamp);

    void updateUserProfile(UserProfile profile);

    void initialize(IChatEngine chatEngine, IChatDatabaseOperations persistence, IEventBus eventBus);

    void subscribeUser(Long userId);

    void addUserToChannel(Long participantUserId, Long channelId);

    void sendAttachment(Long channelId, Long participantId, File fileToSend, String checksum, String extension);

    void sendMessage(Long channelId, Long receiverId, String message);

    void updateUserName(Long chatUserId, String newName);

    /**
     * channelId is a String here, unlike the Long channel ids taken by the other methods.
     */
    void setOnlineStatus(final String channelId, final ChatConstants.OnlineStatusType onlineStatus);

    void notifyPresence(ArrayList<Long> presentUserList, boolean sticky);

    void setEnabled(boolean isServiceEnabled);

    void disconnect();

    void unsubscribe(long from, long to, Long lastReadTimestamp);

    void unsubscribeUser(Long userId);

    void deleteChannelMessage(Long channelId, Long userId, String message);

    void sendSystemMessage(Long userId, String message);

    void shutdown();

    void removeUserFromChannel(Long userId);

    void reset();

    void loadHistory(Long endTimestamp);
}
