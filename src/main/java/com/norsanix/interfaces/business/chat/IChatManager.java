package com.norsanix.interfaces.business.chat;

import com.norsanix.Utilities.ChatConstants;
import com.norsanix.managers.chatmanager.entity.Messages;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Only the socket status and the two help counts return a value; every other call returns void.
 */
public interface IChatManager{

    void connectSocket();
    void disconnectSocket();

    /**
     * sends message to the user with <code>targetUserId</code>
     * */
    void sendMessage(Long timeStamp, Long targetUserId, String messageText);


    /**
     * set current status of user
     *
     * @param status is the status message
     */
    void setStatus(String status);

    /**
     * set current status of user
     *
     * @param status is the status message
     */
    void setStatus(String status, ChatConstants.OnlineStatusType statusType);

    /**
     * get the current user's status
     */
    void getMyStatus();


    void getOnlineAvailability(ArrayList<Long> aliasIds, boolean isForceReload);

    void sendTyping(Long toUserId);

    void sendStopTyping(Long toUserId);

    void createRoom(Long toUserId);

    void addMessageToDb(Messages messages);
    void updateLastTimeOfChat(Long userId, Long timeStamp);
    void updateSenderInDbWithNewMessageIncr(Long senderId, Long timeStamp, String senderName);
    void clearNewMessagesCount(Long senderId);
    void getHistoryChatMessages(Long senderId, long from,long to);
    void getLatestHistoryChatMessages(Long senderId, long from,long to);

    void parseGcmMessage(JSONObject object);

    void notifyFirstMessage(Long receiverUserId, String message, boolean isNewMessage);

    void getHistoryUsersList(long from,long to);

    void getHistoryUserDetail(Long searchText);

    /**
     * Returns a primitive boolean, so callers never see null here.
     */
    boolean getSocketStatus();

    void connectChatChannel();
    void disconnectChatChannel();
    /**
     * Each increase method pairs with a getter that returns the count as an int.
     */
    void increaseEnhancementHelpCount();
    void increaseDoodleHelpCount();
    int getEnhancementHelpCount();
    int getDoodleHelpCount();

    void sendFileInChat(Long timeStamp, Long receiverId, File file, String mimeType, String fileName);

    /**
     * Takes the same user id and timestamp pair that sendFileInChat received, user id first.
     */
    void cancelFileUpload(Long senderId, Long timestamp);

    void downloadFile(Long messageId, Long senderId, Long timeCreated, ChatConstants.ChatMessageType documents, String mFilename, String path, String extension);

    /**
     * Takes the same four identifying arguments as downloadFile, without name, path or extension.
     */
    void cancelDownloadFile(Long messageId, Long senderId, Long timeCreated, ChatConstants.ChatMessageType type);
}
