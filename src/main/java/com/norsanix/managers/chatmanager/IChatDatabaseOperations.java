/*
 * Declares the persistence operations the chat layer relies on: chat users are read in pages by
 * offset and limit, messages are fetched for a pair of chat user and own user ids either by offset
 * or relative to a lastVisible value, and ongoing downloads are tracked by a string identifier
 * with an int progress value. All of these operations are declared without behaviour, so any
 * ordering between initialize, the data methods and close is left to implementations.
 */
package com.norsanix.managers.chatmanager;

import com.norsanix.managers.PersistenceException;
import com.norsanix.managers.chatmanager.entity.ChatUser;
import com.norsanix.managers.chatmanager.entity.Messages;
import com.norsanix.managers.chatmanager.entity.OngoingDownloads;

import java.util.List;

/**
 * Storage contract for chat users, messages and ongoing downloads. Every method except initialize,
 * close, clearChatData and clearOngoingDownloads declares PersistenceException, so callers must
 * catch or propagate it.
 */
public interface IChatDatabaseOperations {
    void initialize();

    void close();

    void clearChatData();

    void saveChatUsers(List<ChatUser> chatUsers) throws PersistenceException;

    void saveChatUser(ChatUser chatUser) throws PersistenceException;

    void saveMessages(List<Messages> allMsgs) throws PersistenceException;

    void deleteMessage(Messages message) throws PersistenceException;

    /**
     * Offset and limit are primitive longs, so paging arguments can never be null, unlike the
     * boxed id parameters on several other methods.
     */
    List<ChatUser> getChatUsers(long offset, long limit) throws PersistenceException;

    void updateChatUserForNewMessage(Long chatUserId, Long lastTimeOfChat, String firstName) throws PersistenceException;

    void updateLastTimeOfChat(Long chatUserId, Long lastTimeOfChat) throws PersistenceException;

    ChatUser getChatUser(Long userId) throws PersistenceException;

    void resetNewMessageCount(Long userId) throws PersistenceException;

    /**
     * Unlike getMessages, which pages by offset, this uses a lastVisible value as the boundary,
     * and all four arguments are primitive longs.
     */
    List<Messages> getMessagesBefore(long chatUserId, long myUserId, long lastVisible, long limit) throws PersistenceException;

    void saveMessage(Messages message) throws PersistenceException;

    void trimChatData() throws PersistenceException;

    List<Messages> getMessages(Long chatUserId, Long myUserId, long offset, long limit) throws PersistenceException;

    /**
     * Downloads are addressed by the same identifier string that deleteOngoingDownload takes, and
     * progress is a plain int.
     */
    void updateDownloadProgress(String identifier, int progress) throws PersistenceException;

    void deleteOngoingDownload(String identifier) throws PersistenceException;

    void clearOngoingDownloads();

    void saveOngoingDownload(OngoingDownloads downloads) throws PersistenceException;

    List<OngoingDownloads> getOngoingDownloads() throws PersistenceException;
}
