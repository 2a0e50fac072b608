/*
 * Stores and queries chat users, messages and ongoing downloads through the DAOs of the shared
 * DatabaseHelper, and turns each SQLException into a PersistenceException for callers. The single
 * instance must have initialize() called first, since every other method reaches the database
 * through the helper field it sets. Saves are upserts: each looks up the existing row by its key
 * (the _id for users and downloads; receiver, sender, creation time and type for messages), then
 * either creates the row or updates selected fields. Conversation queries keep only P2P messages
 * between two users in either direction, newest first, and trimChatData bounds how much chat
 * history stays stored.
 */
package com.norsanix.android.ormlite.chat;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ormlite.DatabaseHelper;
import com.norsanix.managers.PersistenceException;
import com.norsanix.managers.chatmanager.IChatDatabaseOperations;
import com.norsanix.managers.chatmanager.entity.ChatUser;
import com.norsanix.managers.chatmanager.entity.Messages;
import com.norsanix.managers.chatmanager.entity.OngoingDownloads;

import java.sql.SQLException;
import java.util.List;

/**
 * An implementation of database manager though the ormlite library
 */
public class ChatDatabaseManager implements IChatDatabaseOperations {
    private static final String LOG_TAG = ChatDatabaseManager.class.getSimpleName();
    /**
     * Null until initialize() runs; any other method called before that fails with a
     * NullPointerException.
     */
    private DatabaseHelper databaseHelper;

    /**
     * Created eagerly when the class loads, so getInstance() needs no locking. The database itself
     * is only touched after initialize().
     */
    private static ChatDatabaseManager instance = new ChatDatabaseManager();

    private ChatDatabaseManager() {
    }

    public static ChatDatabaseManager getInstance() {
        return instance;
    }

    @Override
    public void initialize() {
        databaseHelper = DatabaseHelper.getInstance();
    }

    /**
     * Leaves the shared DatabaseHelper and its cached DAOs open.
     */
    @Override
    public void close() {

    }

    @Override
    public void clearChatData() {
        // Drops and recreates both chat tables, so all users and messages are lost. A failure
        // arrives as an Error, not as a PersistenceException.
        databaseHelper.recreateChatTables();
    }

    /**
     * Saves the chat users, keeping the persisted last chat time and new message
     * count when the persisted chat is not older
     */
    @Override
    public void saveChatUsers(List<ChatUser> chatUsers) throws PersistenceException {
        // Each user is looked up and written in its own statements, so an SQLException stops the
        // loop with the earlier users already saved. Example: the stored row has time 1000 and 3
        // new messages. An incoming user with time 900 is saved with 1000 and 3, while one with
        // time 1200 overwrites both with its own values.
        try {
            for (ChatUser chatUser : chatUsers) {
                QueryBuilder<ChatUser, Long> queryBuilder = databaseHelper.getChatUserDao().queryBuilder();
                queryBuilder.where().eq("_id", chatUser.getUserId());
                ChatUser dbChatUser = databaseHelper.getChatUserDao().queryForFirst(queryBuilder.prepare());
                if (dbChatUser != null) {

                    Long dbLastTime = dbChatUser.getLastTimeOfChat();
                    // A null stored time never wins, so the incoming values are written as given.
                    // The stored count is carried over only together with the newer stored time.
                    if (dbLastTime != null && (dbLastTime >= (chatUser.getLastTimeOfChat()))) {
                        chatUser.setLastTimeOfChat(dbLastTime);
                        chatUser.setNewMessageCount(dbChatUser.getNewMessageCount());
                    }

                    databaseHelper.getChatUserDao().update(chatUser);
                } else {
                    databaseHelper.getChatUserDao().create(chatUser);
                }
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public void saveChatUser(ChatUser chatUser) throws PersistenceException {
        try {
            // Same lookup and merge rule as saveChatUsers, for a single user.
            QueryBuilder<ChatUser, Long> queryBuilder = databaseHelper.getChatUserDao().queryBuilder();
            queryBuilder.where().eq("_id", chatUser.getUserId());
            ChatUser dbChatUser = databaseHelper.getChatUserDao().queryForFirst(queryBuilder.prepare());
            if (dbChatUser != null) {
                Long dbLastTime = dbChatUser.getLastTimeOfChat();
                if (dbLastTime != null && (dbLastTime >= (chatUser.getLastTimeOfChat()))) {
                    chatUser.setLastTimeOfChat(dbLastTime);
                    chatUser.setNewMessageCount(dbChatUser.getNewMessageCount());
                }
                databaseHelper.getChatUserDao().update(chatUser);
            } else
                databaseHelper.getChatUserDao().create(chatUser);
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public void saveMessages(List<Messages> allMsgs) throws PersistenceException {
        // Calls saveMessage for each item; the first failure stops the loop, and earlier messages
        // stay saved.
        for (Messages message : allMsgs) {
            saveMessage(message);
        }
    }

    @Override
    public void deleteMessage(Messages message) throws PersistenceException {
        try {
            QueryBuilder<Messages, Integer> queryBuilder = databaseHelper.getMessagesDao().queryBuilder();
            // A message is identified by receiver, sender, creation time and message type
            // together, the same key saveMessage uses. Only the first matching row is deleted.
            queryBuilder.where().eq("receiverId", message.getReceiverId()).and().eq("senderId", message.getSenderId())
                    .and().eq("timeCreated", message.getTimeCreated()).and().eq("messageType", message.getMessageType());
            Messages dbMessage = databaseHelper.getMessagesDao().queryForFirst(queryBuilder.prepare());
            if (dbMessage != null) {
                databaseHelper.getMessagesDao().delete(dbMessage);
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public List<ChatUser> getChatUsers(long offset, long limit) throws PersistenceException {
        try {
            QueryBuilder<ChatUser, Long> queryBuilder = databaseHelper.getChatUserDao().queryBuilder();
            // Newest conversation first. Offset and limit page through the list: offset 20 and
            // limit 20 return the 21st to 40th most recent users.
            queryBuilder.orderBy("lastTimeOfChat", false);
            queryBuilder.offset(offset);
            queryBuilder.limit(limit);
            return queryBuilder.query();
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public void updateChatUserForNewMessage(Long chatUserId, Long lastTimeOfChat, String firstName)
            throws PersistenceException {
        try {
            QueryBuilder<ChatUser, Long> queryBuilder = databaseHelper.getChatUserDao().queryBuilder();
            queryBuilder.where().eq("_id", chatUserId);
            // An existing user gets the new time and one more unread message. An unknown user is
            // created with the given first name and a count of 1.
            ChatUser chatUser = databaseHelper.getChatUserDao().queryForFirst(queryBuilder.prepare());
            if (chatUser != null) {
                chatUser.setLastTimeOfChat(lastTimeOfChat);
                chatUser.setNewMessageCount(chatUser.getNewMessageCount() + 1);
                databaseHelper.getChatUserDao().update(chatUser);
            } else {
                ChatUser newChatUser = new ChatUser();
                newChatUser.setUserId(chatUserId);
                newChatUser.setFirstName(firstName);
                newChatUser.setLastTimeOfChat(lastTimeOfChat);
                newChatUser.setNewMessageCount(1);
                databaseHelper.getChatUserDao().create(newChatUser);
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public void updateLastTimeOfChat(Long chatUserId, Long lastTimeOfChat) throws PersistenceException {
        try {
            QueryBuilder<ChatUser, Long> queryBuilder = databaseHelper.getChatUserDao().queryBuilder();
            queryBuilder.where().eq("_id", chatUserId);
            ChatUser chatUser = databaseHelper.getChatUserDao().queryForFirst(queryBuilder.prepare());
            // An unknown user is ignored; nothing is created.
            if (chatUser != null) {
                chatUser.setLastTimeOfChat(lastTimeOfChat);
                databaseHelper.getChatUserDao().update(chatUser);
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public ChatUser getChatUser(Long userId) throws PersistenceException {
        try {
            QueryBuilder<ChatUser, Long> queryBuilder = databaseHelper.getChatUserDao().queryBuilder();
            queryBuilder.where().eq("_id", userId);
            // queryForFirst yields null when no user has this id, and that null is returned as it
            // is.
            ChatUser chatUser = databaseHelper.getChatUserDao().queryForFirst(queryBuilder.prepare());
            return chatUser;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public void resetNewMessageCount(Long userId) throws PersistenceException {
        try {
            // Issues one UPDATE without loading the row. If no row has this id, nothing changes
            // and no error is raised.
            UpdateBuilder<ChatUser, Long> queryBuilder = databaseHelper.getChatUserDao().updateBuilder();
            queryBuilder.where().eq("_id", userId);
            queryBuilder.updateColumnValue("newMessageCount", 0);
            queryBuilder.update();
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public List<Messages> getMessagesBefore(long chatUserId, long myUserId, long lastVisible, long limit)
            throws PersistenceException {
        try {
            QueryBuilder<Messages, Integer> orderedQueryBuilder = databaseHelper.getMessagesDao().queryBuilder();

            // Each and/or call on this Where consumes clauses built before it, so the clauses must
            // be built before the call that joins them, with the final and last. The result is
            // timeCreated < lastVisible AND type P2P AND ((sender = chat user AND receiver = me)
            // OR (sender = me AND receiver = chat user)), which covers both directions of the
            // conversation.
            Where<Messages, Integer> where = orderedQueryBuilder.where();
            Where<Messages, Integer> clause1 = where.lt("timeCreated", lastVisible);
            Where<Messages, Integer> clause2 = where.eq("messageType", ChatConstants.MessageType.P2P);
            Where<Messages, Integer> clause3 = where.eq("senderId", chatUserId);
            Where<Messages, Integer> clause4 = where.eq("receiverId", myUserId);
            Where<Messages, Integer> subClause1 = where.and(clause3, clause4);
            Where<Messages, Integer> clause5 = where.eq("senderId", myUserId);
            Where<Messages, Integer> clause6 = where.eq("receiverId", chatUserId);
            Where<Messages, Integer> subClause2 = where.and(clause5, clause6);

            Where<Messages, Integer> orClause = where.or(subClause1, subClause2);
            where.and(clause1, clause2, orClause);

            // Descending time with offset 0 returns the messages just before lastVisible, newest
            // first. For example, lastVisible 5000 and limit 20 give up to 20 messages created
            // before 5000.
            orderedQueryBuilder.orderBy("timeCreated", false);
            orderedQueryBuilder.offset(0L);
            orderedQueryBuilder.limit(limit);
            Log.d(LOG_TAG, orderedQueryBuilder.prepareStatementString());
            return orderedQueryBuilder.query();
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public void saveMessage(Messages message) throws PersistenceException {
        try {
            QueryBuilder<Messages, Integer> queryBuilder = databaseHelper.getMessagesDao().queryBuilder();
            queryBuilder.where().eq("receiverId", message.getReceiverId()).and().eq("senderId", message.getSenderId())
                    .and().eq("timeCreated", message.getTimeCreated()).and().eq("messageType", message.getMessageType());
            Messages dbMessage = databaseHelper.getMessagesDao().queryForFirst(queryBuilder.prepare());
            // For a new key, the argument is inserted as given. For a known key, the stored row is
            // updated rather than the argument, so the stored row keeps its database id.
            if (dbMessage == null) {
                databaseHelper.getMessagesDao().create(message);
            } else {
                dbMessage.setMessageStatus(message.getMessageStatus());
                dbMessage.setChatMessageType(message.getChatMessageType());
                dbMessage.setMessageData(message.getMessageData());
                dbMessage.setRoomId(message.getRoomId());
                // Mime type and local path are copied only when present, so an update without them
                // keeps a path recorded earlier. The other fields are always overwritten, null
                // values included.
                if (message.getMimeType() != null)
                    dbMessage.setMimeType(message.getMimeType());
                if (message.getLocalPath() != null) {
                    dbMessage.setLocalPath(message.getLocalPath());
                }
                dbMessage.setParticipants(message.getParticipants());
                dbMessage.setServerTime(message.getServerTime());
                databaseHelper.getMessagesDao().update(dbMessage);
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public void trimChatData() throws PersistenceException {
        try {
            // Keeps the 40 users with the latest chat time. For example, 45 rows delete
            // subList(40, 45), the five oldest.
            List<ChatUser> rows = databaseHelper.getChatUserDao().queryBuilder().orderBy("lastTimeOfChat", false)
                    .query();
            if (rows != null && rows.size() > 40) {
                databaseHelper.getChatUserDao().delete(rows.subList(40, rows.size()));
            }

            QueryBuilder<Messages, Integer> queryBuilder;

            queryBuilder = databaseHelper.getMessagesDao().queryBuilder();
            Log.d(LOG_TAG, "MESSAGE_LIFETIME_LIMIT: 7776000000");
            // messages older than 90 days are removed
            long messageLifetime = System.currentTimeMillis() - 7776000000L;
            // The cutoff is now minus 7,776,000,000 ms, which is 90 × 86,400,000. Only messages
            // strictly older than the cutoff are loaded and deleted.
            queryBuilder.where().lt("timeCreated", messageLifetime);
            Log.d(LOG_TAG, queryBuilder.prepareStatementString());
            List<Messages> messages = queryBuilder.query();
            // This deletion is separate from the user trim above, so messages newer than the
            // cutoff remain even for users just removed.
            if (messages != null) {
                int rowsDeleted = databaseHelper.getMessagesDao().delete(messages);
                Log.d(LOG_TAG, "rowDeleted while trimming: " + rowsDeleted);
            }

        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public List<Messages> getMessages(Long chatUserId, Long myUserId, long offset, long limit)
            throws PersistenceException {
        try {
            QueryBuilder<Messages, Integer> orderedQueryBuilder = databaseHelper.getMessagesDao().queryBuilder();
            // Same two-way P2P filter as getMessagesBefore without the time bound, paged by offset
            // instead: offset 0 and limit 30 give the 30 newest messages.
            Where<Messages, Integer> where = orderedQueryBuilder.where();

            Where<Messages, Integer> clause1 = where.eq("messageType", ChatConstants.MessageType.P2P);
            Where<Messages, Integer> clause3 = where.eq("senderId", chatUserId);
            Where<Messages, Integer> clause4 = where.eq("receiverId", myUserId);
            Where<Messages, Integer> subclause1 = where.and(clause3, clause4);
            Where<Messages, Integer> clause5 = where.eq("senderId", myUserId);
            Where<Messages, Integer> clause6 = where.eq("receiverId", chatUserId);
            Where<Messages, Integer> subClause2 = where.and(clause5, clause6);

            Where<Messages, Integer> orClause = where.or(subclause1, subClause2);
            where.and(clause1, orClause);

            orderedQueryBuilder.orderBy("timeCreated", false);
            orderedQueryBuilder.offset(offset);
            orderedQueryBuilder.limit(limit);
            Log.d(LOG_TAG, orderedQueryBuilder.prepareStatementString());
            return orderedQueryBuilder.query();
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public void updateDownloadProgress(String identifier, int progress) throws PersistenceException {
        try {
            QueryBuilder<OngoingDownloads, String> queryBuilder = databaseHelper.getOngoingDownloadsDao()
                    .queryBuilder();
            queryBuilder.where().eq("_id", identifier);
            OngoingDownloads downloads = databaseHelper.getOngoingDownloadsDao().queryForFirst(queryBuilder.prepare());
            // A missing download is ignored, not created.
            if (downloads != null) {
                downloads.setProgress(progress);
                databaseHelper.getOngoingDownloadsDao().update(downloads);
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public void deleteOngoingDownload(String identifier) throws PersistenceException {
        try {
            QueryBuilder<OngoingDownloads, String> queryBuilder = databaseHelper.getOngoingDownloadsDao()
                    .queryBuilder();
            queryBuilder.where().eq("_id", identifier);
            OngoingDownloads downloads = databaseHelper.getOngoingDownloadsDao().queryForFirst(queryBuilder.prepare());
            // Deletes by the identifier key; an absent row is a no-op.
            if (downloads != null) {
                databaseHelper.getOngoingDownloadsDao().delete(downloads);
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public void clearOngoingDownloads() {
        try {
            // Unlike the other methods, a failure here is only logged as a warning and never
            // reaches the caller.
            databaseHelper.clearOngoingDownloads();
        } catch (SQLException e) {
            Log.w(LOG_TAG, e.getMessage());
        }
    }

    @Override
    public void saveOngoingDownload(OngoingDownloads downloads) throws PersistenceException {
        try {
            QueryBuilder<OngoingDownloads, String> queryBuilder = databaseHelper.getOngoingDownloadsDao()
                    .queryBuilder();
            queryBuilder.where().eq("_id", downloads.getIdentifier());
            OngoingDownloads onGoing = databaseHelper.getOngoingDownloadsDao().queryForFirst(queryBuilder.prepare());
            // Upsert by identifier: an existing row takes the argument's path, receiver, sender,
            // time and message type, but keeps its stored progress.
            if (onGoing != null) {
                onGoing.setLocalPath(downloads.getLocalPath());
                onGoing.setReceiverId(downloads.getReceiverId());
                onGoing.setSenderId(downloads.getSenderId());
                onGoing.setTimeCreated(downloads.getTimeCreated());
                onGoing.setChatMessageType(downloads.getChatMessageType());
                databaseHelper.getOngoingDownloadsDao().update(onGoing);
            } else {
                databaseHelper.getOngoingDownloadsDao().create(downloads);
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public List<OngoingDownloads> getOngoingDownloads() throws PersistenceException {
        try {
            // Returns every stored download row, with no ordering or paging applied.
            return databaseHelper.getOngoingDownloadsDao().queryForAll();
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

}
