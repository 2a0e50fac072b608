/*
 * Declares the chat engine contract: connecting over a socket or Pubnub, presence status, rooms,
 * messages, typing signals, file upload and HTTP history paging. Paired methods such as
 * setStatusSocket and setStatusPubnub take the same arguments, one per transport. Every method
 * except isConnected is void, so no result comes back from a call.
 */
package com.norsanix.interfaces.engine.chat;

import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.fileupload.IFileUploadCallBack;
import com.norsanix.interfaces.engine.chat.events.MessageEvent;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public interface IChatEngine {

    /*
     * Setting online Status of Users
     */

    void setStatus(String statusMessage);

    /*
      Connecting and Disconnecting
     */

    void connectSocket();

    void disconnectSocket();

    /**
     * Pubnub counterparts of connectSocket and disconnectSocket.
     */
    void connectPubnub();

    void disconnectPubnub();

    boolean isConnected();

    /*
     * Basic Initiations
     */

    void invalidateUser();

    void onStart();

    void onStop();

    void checkConnectivity();

    /**
     * Takes both the user id and the room id of the conversation alongside the count.
     */
    void updateNewMessageCount(final Long targetUserId, final String targetUserRoomId, int newMessageCount);

    void updateLastTimeOfChat(final Long targetUserId, final String targetUserRoomId);

    //File Upload
    void uploadFileToServer(File file, String uniqueFileId, String contentType, String mimeType, IFileUploadCallBack callBack);

    /**
     * Keyed by the uniqueFileId passed to uploadFileToServer, so the same id must be used for both
     * calls.
     */
    void cancelFileUpload(String uniqueFileId);

    // get last contacted user list//history list
    void getHistoryChatList(long size, final long skip);

    //get user detail
    void getHistoryUserDetail(Long userId);
    /**
     * Overload that also takes a MessageEvent, alongside the one taking only a user id.
     */
    void getHistoryUserDetail(Long userId,final MessageEvent messageEvent);
    void notifyFirstMessage(final Long targetUserIntentId, final String messageData, final boolean shouldNotify);

    // Get history(latest) messages using HTTP
    void getLatestHistoryChatMessages(final long toUserId, long size, Long skip, String fileName);

    //Get history (old) messages using HTTP
    void getHistoryChatMessages(final long toUserId, long size, Long skip, String fileName);

    /*
     * Sending other users online status
     */

    void setStatusSocket(String statusMessage, ChatConstants.OnlineStatusType onlineStatusType);

    void setStatusPubnub(String statusMessage, ChatConstants.OnlineStatusType onlineStatusType);

    /**
     * Overload taking a list of ids and a boolean; the other takes a map from user id to a string.
     */
    void getOnlineAvailabilty(ArrayList<Long> uIds, boolean b);

    void getOnlineAvailabilty(Map<Long, String> userId);

    void getMyStatus();

    /*
     * Group Messaging
     */

    void createRoom(Long userId);

    /**
     * Overload taking a list of user ids; createRoom(Long) takes just one.
     */
    void createRoom(ArrayList<Long> users);

    void sendMessage(Long targetUserId, final String roomId, String chatMessage, Long timeStamp);

    void sendFileInChat(Long targetUserId, final String roomId, URL gsPath, String fileType, Long timeStamp);

    void setUserDetails(String userRoomId, Long userId);


    //SEND IS_TYPING NOTIFICATION
    void sendTyping(String toRoomId, Long userId);

    void sendStopTyping(String toRoomId, Long userId);

    //To leave the Chat
    void leaveChat(String roomId);

    void parseGcmMessage(JSONObject data);
}
