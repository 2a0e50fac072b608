package com.norsanix.managers.chatmanager;

import com.norsanix.managers.PersistenceException;
import com.norsanix.managers.chatmanager.entity.ChatUser;
import com.norsanix.managers.chatmanager.entity.Messages;
import com.norsanix.managers.chatmanager.entity.OngoingDownloads;

import java.util.List;

/**
 * Storage contract for chat users, messages and ongoing downloads. Every method except deleteAll,
 * open, close and reset declares PersistenceException, so callers must catch or propagate it.
 */
public interface IChatDatabaseOperations {
    ChatUser findChatUser(Long user) throws PersistenceException;

    List<ChatUser> findChatUsers(long channelId, long senderId) throws PersistenceException;

    List<Messages> findMessages(long recieverId,long senderId, long timeStamp, long localTimestamp) throws PersistenceException;

    List<Messages> findMessagesInRange(Long startTimeStamp,Long endTimeStamp, long recieverId, long senderId) throws PersistenceException;

    void saveChatUser(ChatUser chatUser) throws PersistenceException;

    void saveMessage(Messages messages) throws PersistenceException;

    void saveOngoingDownload(OngoingDownloads ongoingDownloads) throws PersistenceException;

    void removeParticipant(Long userId, Long channelId) throws PersistenceException;

    void updateMessageContent(Long channelId, Long userId, String messageContent) throws PersistenceException;

    /**
     * This method and updateUnreadCount take the channel id as a String, while removeParticipant
     * and updateMessageContent take a Long. A caller holding a Long id must convert it.
     */
    void deleteMessagesByChannel(String channelId) throws PersistenceException;

    void updateUnreadCount(String channelId, int count) throws PersistenceException;

    void saveChatUsers(List<ChatUser> chatUserList) throws PersistenceException;

    void deleteAll();

    void deleteMessage(Messages messagesToDelete) throws PersistenceException;

    void deleteChatUser(Long chatUserToDelete) throws PersistenceException;

    void deleteMessages(List<Messages> messagesList) throws PersistenceException;

    void open();

    void close();

    void commit() throws PersistenceException;

    void reset();

    List<OngoingDownloads> getOngoingDownloads() throws PersistenceException;
}
