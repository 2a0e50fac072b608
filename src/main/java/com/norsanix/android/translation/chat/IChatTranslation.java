package com.norsanix.android.translation.chat;

import android.content.Context;
import android.content.Intent;

/**
 * The Interface IChatTranslation.
 *
 * @see IChatTranslation
 */
public interface IChatTranslation {

    /**
     * Init.
     *
     * @param context the context
     */
    void init(Context context);

    /**
     * Gets the online availability.
     *
     * @param intent the intent
     * @throws IllegalArgumentException the illegal argument exception
     */
    void getOnlineAvailability(Intent intent) throws IllegalArgumentException;

    /**
     * Sets the status.
     *
     * @param intent the intent
     * @throws IllegalArgumentException the illegal argument exception
     */
    void setStatus(Intent intent) throws IllegalArgumentException;

    /**
     * Gets the status.
     *
     * @param intent the intent
     * @throws IllegalArgumentException the illegal argument exception
     */
    void getStatus(Intent intent) throws IllegalArgumentException;

    /**
     * Send message.
     *
     * @param intent the intent
     * @throws IllegalArgumentException the illegal argument exception
     */
    void sendMessage(Intent intent) throws IllegalArgumentException;

    /**
     * Send file in chat.
     *
     * @param context the context
     * @throws IllegalArgumentException the illegal argument exception
     */
    void sendFileInChat(Intent context) throws  IllegalArgumentException;

    /**
     * Send typing.
     *
     * @param context the context
     * @throws IllegalArgumentException the illegal argument exception
     */
    void sendTyping(Intent context) throws  IllegalArgumentException;

    /**
     * Send stop typing.
     *
     * @param context the context
     * @throws IllegalArgumentException the illegal argument exception
     */
    void sendStopTyping(Intent context) throws  IllegalArgumentException;

    /**
     * Get the history chat users.
     *
     * @param context the context
     */
    void getHistoryUsers(Intent context);

    /**
     * Get the user detail.
     *
     * @param context the context
     */
    void getUserDetail(Intent context);

    /**
     * Clear new message count.
     *
     * @param context the context
     */
    void clearNewMessagesCount(Intent context);

    /**
     * Download file.
     *
     * @param context the context
     */
    void downloadFile(Intent context);

    /**
     * Cancel file download.
     *
     * @param context the context
     */
    void cancelDownloadFile(Intent context);

    /**
     * Add or update user in db.
     *
     * @param context the context
     */
    void addUpdateUserDb(Intent context);

    /**
     * Update user last chat time from db.
     *
     * @param context the context
     */
    void updateUserLastChatTime(Intent context);

    /**
     * Send IM notification.
     *
     * @param context the context
     */
    void sendImNotification(Intent context);

    /**
     * Get the history messages.
     *
     * @param context the context
     */
    void getHistoryMessages(Intent context);

    /**
     * Send connect socket.
     *
     * @param context the context
     */
    void sendConnectSocket(Intent context);

    /**
     * Send disconnect socket.
     *
     * @param context the context
     */
    void sendDisconnectSocket(Intent context);

    /**
     * Cancel file upload.
     *
     * @param context the context
     */
    void cancelUploadFile(Intent context);

    /**
     * Get the last message.
     *
     * @param context the context
     */
    void getLastMessage(Intent context);

    /**
     * Get the socket status.
     *
     * @param context the context
     */
    void getSocketStatus(Intent context);

    /**
     * Create chat room.
     *
     * @param context the context
     */
    void createRoom(Intent context);

    /**
     * Notify first message in chat.
     *
     * @param context the context
     */
    void notifyFirstMessage(Intent context);

    /**
     * Get the latest history messages.
     *
     * @param context the context
     */
    void getLatestHistoryMessages(Intent context);

    /**
     * Connect chat channel.
     *
     * @param context the context
     */
    void connectChatChannel(Intent context);

    /**
     * Disconnect chat channel.
     *
     * @param context the context
     */
    void disconnectChatChannel(Intent context);

    /**
     * Increase question enhancement help count.
     *
     * @param intent the intent
     */
    void increaseEnhancementHelpCount(Intent intent);

    /**
     * Get question enhancement help count.
     *
     * @param intent the intent
     */
    void getEnhancementHelpCount(Intent intent);

    /**
     * Increase doodle help count.
     *
     * @param intent the intent
     */
    void increaseDoodleHelpCount(Intent intent);

    /**
     * Get doodle help count.
     *
     * @param intent the intent
     */
    void getDoodleHelpCount(Intent intent);

}
