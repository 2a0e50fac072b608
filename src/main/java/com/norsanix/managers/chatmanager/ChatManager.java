/*
 * Coordinates the chat feature. Calls from the app go out to a chat engine, a socket helper and a
 * pubnub helper. Engine events come back into the @Subscribe handlers and are rewrapped as
 * business-level events on the same bus. History is served from the local chat database on the
 * resource executor and is also requested from the server; server answers are written back into
 * that database. Incoming messages get a sender name, are checked against pendingMessages to drop
 * echoes, then stored and forwarded. Downloads are tracked in memory and in a database table so
 * progress, success and failure can be posted and leftovers removed at the next login.
 */
package com.norsanix.managers.chatmanager;

import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.filedownload.FileDownloadUtility;
import com.norsanix.Utilities.filedownload.IFileDownloadCallBack;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.engine.chatengine.ChatEngine;
import com.norsanix.android.ormlite.chat.ChatDatabaseManager;
import com.norsanix.android.sharedpreferences.zeroScreen.HelpScreenPreferences;
import com.norsanix.android.sharedpreferences.zeroScreen.IHelpScreenPreferences;
import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.chat.IChatManager;
import com.norsanix.interfaces.business.chat.events.IFileUrlRecievedNotification;
import com.norsanix.interfaces.business.chat.events.IHistoryChatMessages;
import com.norsanix.interfaces.business.chat.events.IHistoryChatUserDetail;
import com.norsanix.interfaces.business.chat.events.IHistoryChatUsersList;
import com.norsanix.interfaces.business.chat.events.IIncomingMessage;
import com.norsanix.interfaces.business.chat.events.ILastTimeUpdated;
import com.norsanix.interfaces.business.chat.events.IMyStatus;
import com.norsanix.interfaces.business.chat.events.INetworkError;
import com.norsanix.interfaces.business.chat.events.IOnlineStatusChangeNotification;
import com.norsanix.interfaces.business.chat.events.IOnlineStatusTypeChangeNotification;
import com.norsanix.interfaces.business.chat.events.IOnlineUserStatusMessageNotification;
import com.norsanix.interfaces.business.chat.events.IStopTypingNotification;
import com.norsanix.interfaces.business.chat.events.ITypingNotification;
import com.norsanix.interfaces.business.chat.events.IUserJoinedP2PRoomEvent;
import com.norsanix.interfaces.business.chat.events.OngoingDownloadFailureEvent;
import com.norsanix.interfaces.business.chat.events.OngoingDownloadProgressEvent;
import com.norsanix.interfaces.business.chat.events.OngoingDownloadSuccessEvent;
import com.norsanix.interfaces.business.chat.events.OngoingDownloadsMessagesEvent;
import com.norsanix.interfaces.business.chat.events.SendMessageSuccessResponse;
import com.norsanix.interfaces.business.chat.events.StatusMessageOfUsersList;
import com.norsanix.interfaces.business.usersettings.UserSettings;
import com.norsanix.interfaces.engine.chat.IChatEngine;
import com.norsanix.interfaces.engine.chat.events.ChatMessage;
import com.norsanix.interfaces.engine.chat.events.ChatSocketConnectionNotification;
import com.norsanix.interfaces.engine.chat.events.CustomStatusOfUsersList;
import com.norsanix.interfaces.engine.chat.events.IChatConnectedEvent;
import com.norsanix.interfaces.engine.chat.events.IChatDisconnectedEvent;
import com.norsanix.interfaces.engine.chat.events.IChatServerError;
import com.norsanix.interfaces.engine.chat.events.IHistoryChatList;
import com.norsanix.interfaces.engine.chat.events.IHistoryMessagesList;
import com.norsanix.interfaces.engine.chat.events.ILastContactTimeUpdated;
import com.norsanix.interfaces.engine.chat.events.IMessageSendSuccessEvent;
import com.norsanix.interfaces.engine.chat.events.ITargetUserDetail;
import com.norsanix.interfaces.engine.chat.events.MessageEvent;
import com.norsanix.interfaces.engine.chat.events.MyStatusNotification;
import com.norsanix.interfaces.engine.chat.events.OnlineStatusOfUser;
import com.norsanix.interfaces.engine.chat.events.OnlineStatusTypeUser;
import com.norsanix.interfaces.engine.chat.events.TargetUserDetails;
import com.norsanix.interfaces.engine.chat.events.UserJoinsRoomNotification;
import com.norsanix.interfaces.engine.chat.events.UserStatusMessageChangeNotification;
import com.norsanix.managers.BusinessException;
import com.norsanix.managers.IManager;
import com.norsanix.managers.PersistenceException;
import com.norsanix.managers.chatmanager.entity.ChatUser;
import com.norsanix.managers.chatmanager.entity.Messages;
import com.norsanix.managers.chatmanager.entity.OngoingDownloads;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Methods that read userProfile, such as onIncomingMessage, onReceivePrevMessages and the database
 * history reads, dereference it. They therefore need onAuthenticated to have run, with no
 * clearUser since. Every other member needs start first, because start assigns the bus, database,
 * preference and helper references.
 */
public class ChatManager implements IChatManager, IManager {
    private static final String TAG = ChatManager.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this one object.
     */
    private static ChatManager instance = new ChatManager();

    /**
     * Null until start assigns it; every post and the handler registration in this class go
     * through it.
     */
    private IEventBus eventBus;

    /**
     * Built together with the manager, before start; start calls its onStart and then hands this
     * same instance to both interworking helpers.
     */
    private IChatEngine chatEngine = new ChatEngine();

    /**
     * Assigned and initialized in start. Its reads and writes are queued on the resource executor,
     * except the sender lookup in onIncomingMessage, which runs on the thread delivering the
     * event.
     */
    private IChatDatabaseOperations chatDatabase;

    /**
     * Two queues are used: executeInResourceThread for database work and file cleanup, and
     * executeInBusinessThread for follow-up steps after a database read, such as posting the
     * download list or remembering room ids.
     */
    private IBusinessExecutor businessExecutor = BusinessExecutor.getInstance();

    /**
     * Set by onAuthenticated and reset to null by clearUser. It names the user's own incoming
     * messages and decides SENT versus RECIEVED status for server history.
     */
    private UserProfile userProfile;

    /**
     * Receives the engine and bus in start; connection changes from the engine are relayed to it
     * by onConnectionStatusChange.
     */
    private ISocketInterworking socketInterworking;

    /**
     * Receives the engine, the database and the bus in start, and the profile in onAuthenticated.
     * Room ids of known users are passed to it through rememberRoomId.
     */
    private IPubnubInterworking pubnubInterworking;

    // Messages already handled, used to drop the pubnub echo of the same message
    private List<Messages> pendingMessages = new ArrayList<>();

    /**
     * Backs the four help-counter methods only; no chat logic reads it.
     */
    private IHelpScreenPreferences helpScreenPreferences;

    /**
     * Downloads started through downloadFile, keyed by identifiers of the form
     * sender_receiver_timeCreated. Entries leave on success, failure, cancel or clearUser.
     */
    private List<OngoingDownloads> ongoingDownloads = new ArrayList<>();

    /**
     * Assigned in start; every download is started and cancelled through it by the same identifier
     * string.
     */
    private FileDownloadUtility fileDownloadUtility;

    public static ChatManager getInstance() {
        return instance;
    }

    /**
     * Order matters here. The bus is fetched before anything is handed it, and the database is
     * initialized before pubnubInterworking receives it. Both helpers get the engine and bus at
     * initialization, so those fields must already be set.
     */
    @Override
    public void start(int startId) {
        Log.d(TAG, "onStart");

        eventBus = EventBusImpl.getInstance();
        // Registration makes the @Subscribe methods of this class receive the engine events posted
        // on this bus.
        eventBus.register(this);

        chatEngine.onStart();

        chatDatabase = ChatDatabaseManager.getInstance();
        chatDatabase.initialize();

        socketInterworking = SocketInterworking.getInstance();
        socketInterworking.initialize(chatEngine, eventBus);

        pubnubInterworking = PubnubInterworking.getInstance();
        pubnubInterworking.initialize(chatEngine, chatDatabase, eventBus);

        helpScreenPreferences = HelpScreenPreferences.getInstance();

        fileDownloadUtility = FileDownloadUtility.getInstance();
    }

    /**
     * Gives the engine the user's first name and id, stores the profile and shares it with
     * pubnubInterworking. Then, off the calling thread, it deletes partial files from downloads
     * recorded in the database and empties that table. The in-memory ongoingDownloads list is not
     * touched.
     */
    @Override
    public void onAuthenticated(final UserProfile userProfile) {
        Log.d(TAG, "onAuthenticated");

        chatEngine.setUserDetails(userProfile.getFirstName(), userProfile.getUserId());
        this.userProfile = userProfile;
        pubnubInterworking.updateUserProfile(this.userProfile);
        businessExecutor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {

                try {
                    List<OngoingDownloads> ongoingDownloadsList = chatDatabase.getOngoingDownloads();
                    if (ongoingDownloadsList != null) {
                        for (OngoingDownloads ongoingDownloads : ongoingDownloadsList) {
                            // Each stored localPath is the storagePath plus separator plus
                            // filename built in downloadFile. The boolean from delete is ignored,
                            // so a file already gone is not an error.
                            File file = new File(ongoingDownloads.getLocalPath());
                            file.delete();
                        }
                        // The table is cleared only when the read succeeded and returned a list. A
                        // PersistenceException from either call is logged and leaves the rows in
                        // place for the next login.
                        chatDatabase.clearOngoingDownloads();
                    }
                } catch (PersistenceException e) {
                    Log.w(TAG, e.getMessage(), e);
                }

            }
        });
    }

    @Override
    public void updateUserSettings(UserSettings userSettings) {

    }

    @Override
    public void updateAppConfig(AppConfig appConfig) {

    }

    @Override
    public void clearUser() {
        // Tears down the session in this order: engine user invalidated, pubnub user cleared,
        // socket tasks dropped, and chat and download tables emptied asynchronously. The profile
        // is then dropped and each in-memory download cancelled.
        Log.d(TAG, "onAuthenticationLost");
        chatEngine.invalidateUser();
        pubnubInterworking.clearUser();
        socketInterworking.clearPendingTasks();
        businessExecutor.executeInResourceThread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "deleteAllChatRecords");
                chatDatabase.clearChatData();
                chatDatabase.clearOngoingDownloads();
            }
        });
        this.userProfile = null;

        // Each cancel uses the same identifier given to downloadFileFromServer. The list is
        // cleared after the loop; removing entries inside a for-each would throw
        // ConcurrentModificationException.
        for (OngoingDownloads ongoingDownloads : ongoingDownloads) {
            fileDownloadUtility.cancelRequest(ongoingDownloads.getIdentifier());
        }
        ongoingDownloads.clear();
    }

    @Override
    public void stop() {
        // The engine is stopped and the bus registration dropped on the caller's thread, so no
        // further engine events reach the handlers. The database is closed later on the resource
        // executor.
        Log.d(TAG, "onStop");
        chatEngine.onStop();
        eventBus.unregister(this);
        businessExecutor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                chatDatabase.close();
            }
        });
    }

    @Override
    public void getOnlineAvailability(ArrayList<Long> userIds, boolean visibility) {
        // Forwarded to pubnubInterworking unchanged, along with the visibility flag.
        pubnubInterworking.getOnlineAvailability(userIds, visibility);
    }

    @Override
    public void setStatus(String status, ChatConstants.OnlineStatusType onlineStatusType) {
        // The same status text and type are sent through both channels, pubnub first and then the
        // socket.
        pubnubInterworking.setOnlineStatus(status, onlineStatusType);
        socketInterworking.setStatus(status, onlineStatusType);
    }

    @Override
    public void setStatus(String status) {

    }

    @Override
    public void getMyStatus() {
        // If the answer comes back as a MyStatusNotification, onMyStatusReceive reposts it as
        // IMyStatus.
        socketInterworking.getMyStatus();
    }

    @Override
    public void sendMessage(Long timeStamp, Long targetUserId, String messageText) {
        // Only pubnub sends. The database copy of a sent message is written in
        // onMessageSentSuccess, not here.
        pubnubInterworking.sendMessage(timeStamp, targetUserId, messageText);
    }

    @Override
    public void sendTyping(Long toUserId) {
        pubnubInterworking.sendTyping(toUserId);
    }

    @Override
    public void sendStopTyping(Long toUserId) {
        pubnubInterworking.sendStopTyping(toUserId);
    }

    @Override
    public void addMessageToDb(Messages messages) {
        // Shares the asynchronous save used for incoming messages, so this returns before the row
        // is written and a failure is only logged.
        saveMessageToDb(messages);
    }


    @Override
    public void getHistoryUsersList(long fromTime, long toTime) {
        // Two sources answer. Cached rows are posted as IHistoryChatUsersList only when non-empty,
        // and the engine's reply arrives in onReceiveHistoryUsersList, which posts again.
        // Subscribers can get the list twice, in either order.
        Log.d(TAG, "getHistoryUsersList");
        getHistoryUsersListFromDb(fromTime, toTime);
        chatEngine.getHistoryChatList(fromTime, toTime);
    }

    @Override
    public void createRoom(Long targetUserId) {
        // Room creation is left entirely to the pubnub helper; the room id reaches this class
        // later through history and join events.
        pubnubInterworking.createRoom(targetUserId);
    }

    @Override
    public void updateSenderInDbWithNewMessageIncr(Long senderId, Long timeStamp, String senderName) {
        // Despite its name, this calls only pubnubInterworking; no database call is made here.
        pubnubInterworking.updateSenderWithNewMessage(senderId, timeStamp, senderName);
    }

    @Override
    public void updateLastTimeOfChat(Long targetUserId, Long timeStamp) {
        // Goes to pubnub. The local database update happens in onReceiveLastTimeUpdated through
        // updateLastTimeOfChatInDb.
        pubnubInterworking.updateLastTimeOfChat(targetUserId, timeStamp);
    }

    private void updateLastTimeOfChatInDb(final Long targetUserId, final Long timeStamp) {
        // The write is queued and a PersistenceException is only logged, so the event posted by
        // onReceiveLastTimeUpdated does not depend on it succeeding.
        businessExecutor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    chatDatabase.updateLastTimeOfChat(targetUserId, timeStamp);
                } catch (PersistenceException e) {
                    Log.w(TAG, "updateLastTimeOfChat failed: " + e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public void getHistoryUserDetail(Long targetUserId) {
        // The cached user is posted if found, and the engine is asked as well; its reply is
        // handled by onReceiveHistoryUserDetail and posted again.
        getHistoryUserDetailFromDb(targetUserId);
        chatEngine.getHistoryUserDetail(targetUserId);
    }

    @Override
    public void clearNewMessagesCount(final Long targetUserId) {
        // Goes only to the pubnub helper; no local row is changed here.
        pubnubInterworking.clearNewMessagesCount(targetUserId);
    }

    @Override
    public void notifyFirstMessage(final Long targetUserId, final String message, final boolean shouldNotify) {
        // Passed straight to the engine with the shouldNotify flag unchanged.
        chatEngine.notifyFirstMessage(targetUserId, message, shouldNotify);
    }

    @Override
    public void getHistoryChatMessages(Long targetUserId, long fromTime, long toTime) {
        // The cached page comes from getMessagesBefore. The pubnub helper takes the times first
        // and the user id last.
        getHistoryChatMessagesFromDb(targetUserId, fromTime, toTime);
        pubnubInterworking.getHistoryChatMessages(fromTime, toTime, targetUserId);
    }

    @Override
    public void connectSocket() {
        // Socket connect and disconnect only start the request; the result comes back as
        // ChatSocketConnectionNotification and is relayed in onConnectionStatusChange.
        socketInterworking.connect();
    }

    @Override
    public void disconnectSocket() {
        socketInterworking.disconnect();
    }

    @Override
    public void sendFileInChat(Long timeStamp, Long receiverId, File file, String mimeType, String fileName) {
        // Upload, mime type and file name handling are all left to the pubnub helper.
        pubnubInterworking.sendFileInChat(timeStamp, receiverId, file, mimeType, fileName);
    }

    @Override
    public void cancelFileUpload(Long fromUserId, Long toUserId) {
        // The identifier is toUserId followed directly by fromUserId with no separator; toUserId 7
        // and fromUserId 12 give "712". Its layout differs from the underscore-joined download
        // identifiers.
        String identifier = toUserId + "" + fromUserId;
        chatEngine.cancelFileUpload(identifier);
    }

    @Override
    public boolean getSocketStatus() {
        // Reports what the socket helper holds; it does not probe the connection.
        return socketInterworking.isSocketConnected();
    }

    @Override
    public void getLatestHistoryChatMessages(Long targetUserId, long to, long from) {
        // The arguments go on in the order to, from. The database helper's first time parameter,
        // named fromTime, therefore receives to, and the pubnub helper also gets to before from.
        // The database side reads with getMessages, not getMessagesBefore.
        getLatestHistoryChatMessagesFromDb(targetUserId, to, from);
        pubnubInterworking.getLatestHistoryChatMessages(to, from, targetUserId);
    }


    @Override
    public void parseGcmMessage(final JSONObject message) {
        // The JSON is handed unchanged to the engine; any resulting events come back through the
        // handlers below.
        chatEngine.parseGcmMessage(message);
    }

    @Override
    public void connectChatChannel() {
        // Connection results arrive as IChatConnectedEvent or IChatDisconnectedEvent and are
        // passed back to pubnubInterworking.
        pubnubInterworking.connect();
    }

    @Override
    public void disconnectChatChannel() {
        // pendingMessages is emptied before disconnecting, so an echo arriving after a reconnect
        // is processed as a new message. Trimming the database is then queued and its failure only
        // logged.
        pendingMessages.clear();
        pubnubInterworking.disconnect();
        businessExecutor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    chatDatabase.trimChatData();
                } catch (PersistenceException e) {
                    Log.w(TAG, "trimDatabase failed: " + e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public int getDoodleHelpCount() {
        // This and the next three help-counter methods only delegate to HelpScreenPreferences and
        // touch no chat state.
        return helpScreenPreferences.getDoodleHelpCount();
    }

    @Override
    public int getEnhancementHelpCount() {
        return helpScreenPreferences.getEnhancementHelpCount();
    }

    @Override
    public void increaseDoodleHelpCount() {
        helpScreenPreferences.increaseDoodleHelpCount();
    }

    @Override
    public void increaseEnhancementHelpCount() {
        helpScreenPreferences.increaseEnhancementHelpCount();
    }

    @Override
    public void downloadFile(final Long senderId, final Long receiverId, final Long timeCreated, final ChatConstants.ChatMessageType chatMessageType, String url, String filename, String storagePath) {
        // The identifier joins sender, receiver and creation time with underscores, so 5, 9 and 42
        // give "5_9_42". The same string keys the download utility, the database row and the list
        // lookups in the callbacks.
        final String identifier = senderId + "_" + receiverId + "_" + timeCreated;
        final OngoingDownloads ongoingDownloads = new OngoingDownloads();
        ongoingDownloads.setIdentifier(identifier);
        ongoingDownloads.setSenderId(senderId);
        ongoingDownloads.setReceiverId(receiverId);
        ongoingDownloads.setTimeCreated(timeCreated);
        ongoingDownloads.setChatMessageType(chatMessageType);
        ongoingDownloads.setLocalPath(storagePath + File.separator + filename);
        // The download is recorded, as a queued database row and an in-memory entry, before it
        // starts, so a callback that fires quickly can already find the entry.
        addOngoingDownloadToDb(ongoingDownloads);
        this.ongoingDownloads.add(ongoingDownloads);

        // The three callbacks share one pattern. Each looks up the entry by identifier and posts
        // an event only if it is still listed, so downloads already cancelled or cleared by
        // clearUser produce no event.
        fileDownloadUtility.downloadFileFromServer(filename, storagePath, identifier, url, new IFileDownloadCallBack() {
            @Override
            public void onFileDownloadFailure(String identifier, String errorMessage) {
                Log.d(TAG, "onFileDownloadFailure");
                // The row deletion is queued even when the in-memory entry is already gone. The
                // entry is removed before posting, so the event reads from a detached object that
                // no longer changes.
                removeOngoingDownloadFromDb(identifier);
                OngoingDownloads ongoingDownloadsTemp = new OngoingDownloads();
                ongoingDownloadsTemp.setIdentifier(identifier);
                // The probe carries only the identifier, so the lookup finds the entry through
                // OngoingDownloads equality on that field.
                int downloadIndex = ChatManager.this.ongoingDownloads.indexOf(ongoingDownloadsTemp);
                if (downloadIndex != -1) {
                    final OngoingDownloads ongoingDownloads = ChatManager.this.ongoingDownloads.remove(downloadIndex);
                    eventBus.post(new OngoingDownloadFailureEvent() {
                        @Override
                        public Long getSenderId() {
                            return ongoingDownloads.getSenderId();
                        }

                        @Override
                        public Long getReceiverId() {
                            return ongoingDownloads.getReceiverId();
                        }

                        @Override
                        public Long getTimeCreated() {
                            return ongoingDownloads.getTimeCreated();
                        }

                        @Override
                        public ChatConstants.ChatMessageType getChatMessageType() {
                            return ongoingDownloads.getChatMessageType();
                        }
                    });
                }
            }

            @Override
            public void onFileDownloadSuccess(String identifier) {
                Log.d(TAG, "onFileDownloadSuccess");
                // Same steps as the failure callback but posts OngoingDownloadSuccessEvent. The
                // downloaded file stays, unlike in onAuthenticated, which deletes the files of
                // rows still recorded.
                removeOngoingDownloadFromDb(identifier);
                OngoingDownloads ongoingDownloadsTemp = new OngoingDownloads();
                ongoingDownloadsTemp.setIdentifier(identifier);
                int downloadIndex = ChatManager.this.ongoingDownloads.indexOf(ongoingDownloadsTemp);
                if (downloadIndex != -1) {
                    final OngoingDownloads ongoingDownloads = ChatManager.this.ongoingDownloads.remove(downloadIndex);
                    eventBus.post(new OngoingDownloadSuccessEvent() {
                        @Override
                        public Long getSenderId() {
                            return ongoingDownloads.getSenderId();
                        }

                        @Override
                        public Long getReceiverId() {
                            return ongoingDownloads.getReceiverId();
                        }

                        @Override
                        public Long getTimeCreated() {
                            return ongoingDownloads.getTimeCreated();
                        }

                        @Override
                        public ChatConstants.ChatMessageType getChatMessageType() {
                            return ongoingDownloads.getChatMessageType();
                        }
                    });
                }
            }

            @Override
            public void updateFileDownloadProgress(final String identifier, final int progress) {
                // Progress goes to three places: a queued database update, the in-memory entry and
                // the posted event.
                Log.d(TAG, "updateFileDownloadProgress: " + progress);
                businessExecutor.executeInResourceThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            chatDatabase.updateDownloadProgress(identifier, progress);
                        } catch (PersistenceException e) {
                            Log.w(TAG, e.getMessage(), e);
                        }
                    }
                });

                OngoingDownloads ongoingDownloadsTemp = new OngoingDownloads();
                ongoingDownloadsTemp.setIdentifier(identifier);
                int downloadIndex = ChatManager.this.ongoingDownloads.indexOf(ongoingDownloadsTemp);
                if (downloadIndex != -1) {
                    // The entry is fetched with get, not remove, because later callbacks still
                    // need it. The event's getProgress reads this entry when called, so a late
                    // reader can see a newer value than this callback's.
                    final OngoingDownloads ongoingDownloads = ChatManager.this.ongoingDownloads.get(downloadIndex);
                    ongoingDownloads.setProgress(progress);

                    eventBus.post(new OngoingDownloadProgressEvent() {
                        @Override
                        public Long getSenderId() {
                            return ongoingDownloads.getSenderId();
                        }

                        @Override
                        public Long getReceiverId() {
                            return ongoingDownloads.getReceiverId();
                        }

                        @Override
                        public Long getTimeCreated() {
                            return ongoingDownloads.getTimeCreated();
                        }

                        @Override
                        public ChatConstants.ChatMessageType getChatMessageType() {
                            return ongoingDownloads.getChatMessageType();
                        }

                        @Override
                        public int getProgress() {
                            return ongoingDownloads.getProgress();
                        }
                    });
                }
            }
        });

    }

    @Override
    public void cancelDownloadFile(Long senderId, Long receiverId, Long timeCreated, ChatConstants.ChatMessageType chatMessageType) {
        final String identifier = senderId + "_" + receiverId + "_" + timeCreated;
        fileDownloadUtility.cancelRequest(identifier);
        removeOngoingDownloadFromDb(identifier);
        OngoingDownloads ongoingDownloadsTemp = new OngoingDownloads();
        ongoingDownloadsTemp.setIdentifier(identifier);
        int downloadIndex = ongoingDownloads.indexOf(ongoingDownloadsTemp);
        if (downloadIndex != -1) {
            ongoingDownloads.remove(downloadIndex);
        }
    }

    /**
     * Shared by success, failure and cancel; a PersistenceException is logged and the row stays
     * until the cleanup in onAuthenticated.
     */
    private void removeOngoingDownloadFromDb(final String identifier) {
        businessExecutor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    chatDatabase.deleteOngoingDownload(identifier);
                } catch (PersistenceException e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Called from downloadFile before the download starts; a failed save is only logged, and the
     * in-memory entry still tracks the download.
     */
    private void addOngoingDownloadToDb(final OngoingDownloads ongoingDownloads) {
        businessExecutor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    chatDatabase.saveOngoingDownload(ongoingDownloads);
                } catch (PersistenceException e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Reads the current user's messages with userId between the two bounds via getMessages,
     * reverses the list in place and posts it with userId. A null or empty result posts nothing,
     * and userProfile is read when the task runs, not when it is queued.
     */
    private void getLatestHistoryChatMessagesFromDb(final Long userId, final long fromTime, final long toTime) {
        businessExecutor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "getLatestHistoryChatMessagesFromDb");
                    final List<Messages> list = chatDatabase.getMessages(userProfile.getUserId(), userId, fromTime, toTime);
                    if (list != null && !list.isEmpty()) {
                        // The reversal flips whatever order getMessages returns; subscribers see
                        // the flipped order.
                        Collections.reverse(list);
                        eventBus.post(new IHistoryChatMessages() {

                            @Override
                            public List<Messages> getHistoryMessagesList() {
                                return list;
                            }

                            @Override
                            public Long getUserId() {
                                return userId;
                            }
                        });

                        // The download list is read on the business thread, and only after a
                        // non-empty page. The event returns the live field, not a copy, so later
                        // additions and removals show through it.
                        businessExecutor.executeInBusinessThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ongoingDownloads.size() > 0) {
                                    eventBus.post(new OngoingDownloadsMessagesEvent() {
                                        @Override
                                        public List<OngoingDownloads> getOngoingDownloads() {
                                            return ongoingDownloads;
                                        }
                                    });
                                }
                            }
                        });
                    }
                } catch (PersistenceException e) {
                    Log.w(TAG, "getHistoryChatMessagesFromDb failed: " + e.getMessage(), e);
                }
            }
        });

    }

    /**
     * Same flow as the latest-messages read but uses getMessagesBefore. targetUserId is a
     * primitive long, so the Long from getHistoryChatMessages is unboxed at the call and must be
     * non-null.
     */
    private void getHistoryChatMessagesFromDb(final long targetUserId, final long fromTime, final long toTime) {
        businessExecutor.executeInResourceThread(new Runnable() {

            @Override
            public void run() {
                try {
                    Log.d(TAG, "getHistoryChatMessagesFromDb");
                    final List<Messages> list = chatDatabase.getMessagesBefore(userProfile.getUserId(), targetUserId, fromTime, toTime);
                    if (list != null && !list.isEmpty()) {
                        Log.d(TAG, "getHistoryChatMessagesFromDb: " + list.toString());
                        Collections.reverse(list);
                        eventBus.post(new IHistoryChatMessages() {

                            @Override
                            public List<Messages> getHistoryMessagesList() {
                                return list;
                            }

                            @Override
                            public Long getUserId() {
                                return targetUserId;
                            }
                        });

                        businessExecutor.executeInBusinessThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ongoingDownloads.size() > 0) {
                                    eventBus.post(new OngoingDownloadsMessagesEvent() {
                                        @Override
                                        public List<OngoingDownloads> getOngoingDownloads() {
                                            return ongoingDownloads;
                                        }
                                    });
                                }

                            }
                        });
                    }
                } catch (PersistenceException e) {
                    Log.w(TAG, "getHistoryChatMessagesFromDb failed: " + e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Posts only when a cached user exists. A read failure is logged and posts nothing, leaving
     * the engine reply as the only answer.
     */
    private void getHistoryUserDetailFromDb(final Long targetUserId) {
        businessExecutor.executeInResourceThread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "getHistoryUserDetailFromDb");
                try {
                    final ChatUser chatUser = chatDatabase.getChatUser(targetUserId);
                    if (chatUser != null) {
                        eventBus.post(new IHistoryChatUserDetail() {

                            @Override
                            public ChatUser getHistoryChatUser() {
                                return chatUser;
                            }
                        });
                    }
                } catch (PersistenceException e) {
                    Log.w(TAG, "getHistoryUserDetailFromDb failed: " + e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Posts the cached users only when the list is non-empty, whereas the server path in
     * onReceiveHistoryUsersList posts even an empty list.
     */
    private void getHistoryUsersListFromDb(final long fromTime, final long toTime) {
        businessExecutor.executeInResourceThread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "getHistoryUsersListFromDb");
                try {
                    final List<ChatUser> list = chatDatabase.getChatUsers(fromTime, toTime);
                    if (list != null && !list.isEmpty()) {
                        Log.d(TAG, "received HistoryUsersListFromDb with size: " + list.size());
                        eventBus.post(new IHistoryChatUsersList() {
                            @Override
                            public List<ChatUser> getHistoryChatUsersList() {
                                return list;
                            }
                        });

                        // The room ids of cached users are remembered on the business thread after
                        // the list is posted, not on the resource thread that read the database.
                        businessExecutor.executeInBusinessThread(new Runnable() {
                            @Override
                            public void run() {
                                for (ChatUser chatUser : list) {
                                    pubnubInterworking.rememberRoomId(chatUser.getUserId(), chatUser.getRoomId());
                                }
                            }
                        });

                    }
                } catch (PersistenceException e) {
                    Log.w(TAG, "getHistoryUsersListFromDb failed: " + e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Shared by addMessageToDb, onIncomingMessage and onMessageSentSuccess. Its failure log
     * carries the message text only, without the exception object.
     */
    private void saveMessageToDb(final Messages messages) {
        businessExecutor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    chatDatabase.saveMessage(messages);
                } catch (PersistenceException e) {
                    Log.w(TAG, "addMessage failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Finds a display name when the event has none, then dispatches on message type. The name
     * comes from the profile for the user's own messages, or from the database for others. If the
     * sender is not cached or the read fails, the event goes to engine.getHistoryUserDetail with
     * the event, and nothing is stored or posted here.
     */
    @Subscribe
    public void onIncomingMessage(final MessageEvent event) {
        Log.d(TAG, "onIncomingMessage: " + event.toString());
        ChatConstants.ChatMessageType chatMessageType = event.getMessageType();

        if (event.getFromUserName() == null) {
            // equals avoids identity comparison of boxed Long values, which differ for equal
            // numbers outside the boxing cache, for example two separate Long objects holding
            // 1000.
            if (userProfile.getUserId().equals(event.getFromUserId())) {
                event.setFromUserName(userProfile.getFirstName() + " " + userProfile.getLastName());
            } else {
                try {
                    // This database read runs synchronously on the thread delivering the event,
                    // unlike the other reads, which are queued on the resource executor.
                    final ChatUser chatUser = chatDatabase.getChatUser(event.getFromUserId());
                    if (chatUser == null) {
                        chatEngine.getHistoryUserDetail(event.getFromUserId(), event);
                        return;
                    }
                    event.setFromUserName(chatUser.getFirstName() + " " + chatUser.getLastName());
                } catch (PersistenceException e) {
                    chatEngine.getHistoryUserDetail(event.getFromUserId(), event);
                    return;
                }
            }
        }

        switch (chatMessageType) {
            case MESSAGE: {

                // Text and P2P type are set before the echo check, so the check compares fully
                // built messages.
                final Messages messages = buildMessage(event);
                messages.setChatMessageType(ChatConstants.ChatMessageType.MESSAGE);
                messages.setMessageData(event.getTextMessage());
                messages.setMessageType(ChatConstants.MessageType.P2P);
                // First arrival is recorded, stored and posted. An equal second arrival is removed
                // from the list and dropped, so each pair leaves no residue, while a third equal
                // arrival would count as new.
                if (!pendingMessages.contains(messages)) {
                    pendingMessages.add(messages);
                    saveMessageToDb(messages);
                    // The event's getters read the MessageEvent when called, so subscribers see
                    // any later change to that object.
                    eventBus.post(new IIncomingMessage() {

                        @Override
                        public Long getToUserId() {
                            return event.getToUserId();
                        }

                        @Override
                        public Long getFromUserId() {
                            return event.getFromUserId();
                        }

                        @Override
                        public String getFromUserName() {
                            return event.getFromUserName();
                        }

                        @Override
                        public Long getTimeStamp() {
                            return event.getTimeStamp();
                        }

                        @Override
                        public String getRoomId() {
                            return event.getRoomId();
                        }

                        @Override
                        public String getMessage() {
                            return event.getTextMessage();
                        }

                        @Override
                        public boolean shouldNotify() {
                            return event.shouldNotify();
                        }

                        @Override
                        public Long getServerTimeStamp() {
                            return event.getServerTimeStamp();
                        }
                    });
                } else {
                    Log.d(TAG, "pubnub echo");
                    pendingMessages.remove(messages);
                }
                break;
            }
            case FILE: {
                // Message data is the URL text. The local path depends on the mime type: starting
                // with "image" picks the image folder, containing "audio" picks the audio folder,
                // and anything else leaves no local path.
                final Messages messages = buildMessage(event);
                messages.setChatMessageType(ChatConstants.ChatMessageType.FILE);
                messages.setMessageData(event.getFileUrl().toString());
                messages.setMessageType(ChatConstants.MessageType.P2P);
                String urlString = event.getFileUrl().toString();
                // The name is the text after the last slash with each "%20" replaced by "_", so
                // ".../my%20photo.jpg" becomes "my_photo.jpg".
                String imageFileName = urlString.substring(urlString.lastIndexOf('/') + 1, urlString.length()).replaceAll("%20", "_");
                if (messages.getMimeType() != null && messages.getMimeType().startsWith("image")) {
                    messages.setLocalPath(AppUtils.getImageFilePath().getAbsolutePath() + File.separator + imageFileName);
                } else if (messages.getMimeType() != null && messages.getMimeType().contains("audio")) {
                    messages.setLocalPath(AppUtils.getAudioFilePath().getAbsolutePath() + File.separator + imageFileName);
                }

                // The local path is already on the message, so an otherwise equal message with a
                // different mime type would not be treated as an echo.
                if (!pendingMessages.contains(messages)) {
                    pendingMessages.add(messages);
                    saveMessageToDb(messages);
                    // getLocalPath reads the stored message, so subscribers learn where the file
                    // is expected; no download is started here.
                    eventBus.post(new IFileUrlRecievedNotification() {
                        @Override
                        public Long getToUserId() {
                            return event.getToUserId();
                        }

                        @Override
                        public Long getFromUserId() {
                            return event.getFromUserId();
                        }

                        @Override
                        public String getFromUserName() {
                            return event.getFromUserName();
                        }

                        @Override
                        public Long getTimeStamp() {
                            return event.getTimeStamp();
                        }

                        @Override
                        public String getRoomId() {
                            return event.getRoomId();
                        }

                        @Override
                        public URL getFileUrl() {
                            return event.getFileUrl();
                        }

                        @Override
                        public boolean shouldNotify() {
                            return event.shouldNotify();
                        }

                        @Override
                        public Long getServerTime() {
                            return event.getServerTimeStamp();
                        }

                        @Override
                        public String getMimeType() {
                            return event.getContentType();
                        }

                        @Override
                        public String getLocalPath() {
                            return messages.getLocalPath();
                        }

                    });
                } else {
                    Log.d(TAG, "pubnub echo");
                    pendingMessages.remove(messages);
                }

                break;
            }
            case TYPING: {
                // Typing and stop-typing events skip storage and the echo check and are forwarded
                // directly with the resolved name.
                eventBus.post(new ITypingNotification() {

                    @Override
                    public Long getFromUserId() {
                        return event.getFromUserId();
                    }

                    @Override
                    public String getFromUserName() {
                        return event.getFromUserName();
                    }

                    @Override
                    public Long getTimeStamp() {
                        return event.getTimeStamp();
                    }

                    @Override
                    public String getRoomId() {
                        return event.getRoomId();
                    }
                });
                break;
            }
            case STOPPED_TYPING: {
                eventBus.post(new IStopTypingNotification() {

                    @Override
                    public Long getFromUserId() {
                        return event.getFromUserId();
                    }

                    @Override
                    public String getFromUserName() {
                        return event.getFromUserName();
                    }

                    @Override
                    public Long getTimeStamp() {
                        return event.getTimeStamp();
                    }

                    @Override
                    public String getRoomId() {
                        return event.getRoomId();
                    }
                });
                break;
            }
            // Other types are ignored, after the name lookup has already run.
            default:
                break;
        }
    }

    /**
     * Fills the fields shared by incoming text and file messages: participants are [from, to] and
     * status is RECIEVED. Callers add the chat message type, data and P2P type.
     */
    private Messages buildMessage(MessageEvent event) {
        Messages message = new Messages();
        message.setSenderId(event.getFromUserId());
        message.setRoomId(event.getRoomId());
        message.setTimeCreated(event.getTimeStamp());
        message.setServerTime(event.getServerTimeStamp());
        message.setReceiverId(event.getToUserId());

        List<Long> participants = new ArrayList<>();
        participants.add(event.getFromUserId());
        participants.add(event.getToUserId());
        message.setParticipants(participants);
        message.setMimeType(event.getContentType());
        message.setMessageStatus(ChatConstants.ChatMessageStatus.RECIEVED.toString());
        return message;
    }

    @Subscribe
    public void onUserStatusMessageReceived(final UserStatusMessageChangeNotification notification) {
        Log.d(TAG, "onListOfOnlineUsersReceived");
        eventBus.post(new IOnlineUserStatusMessageNotification() {
            @Override
            public Long getUserId() {
                return notification.getUserId();
            }

            @Override
            public String getStatusMessage() {
                return notification.getStatusMessage();
            }
        });
    }

    @Subscribe
    public void onOnlineStatusChangeNotification(final OnlineStatusOfUser notification) {
        Log.d(TAG, "onOnlineStatusChangeNotification");
        eventBus.post(new IOnlineStatusChangeNotification() {
            @Override
            public Long getUserId() {
                return notification.getUserId();
            }

            @Override
            public ChatConstants.ChatOnlineStatus getOnlineStatus() {
                return notification.getOnlineStatus();
            }
        });
    }

    @Subscribe
    public void onOnlineStatusTypeChange(final OnlineStatusTypeUser onlineStatusTypeUser) {
        Log.d(TAG, "onCustomStatusChangeNotification");
        eventBus.post(new IOnlineStatusTypeChangeNotification() {
            @Override
            public Long getUserId() {
                return onlineStatusTypeUser.getUserId();
            }

            @Override
            public ChatConstants.OnlineStatusType getOnlineStatusType() {
                return onlineStatusTypeUser.getOnlineStatusType();
            }
        });
    }

    @Subscribe
    public void onReceiveUserListWithStatusMessage(final CustomStatusOfUsersList customStatusOfUsersList) {
        Log.d(TAG, "onReceiveUserListWithStatusMessage");
        final StatusMessageOfUsersList statusMessageOfUsersList = new StatusMessageOfUsersList();
        for (CustomStatusOfUsersList.CustomStatusOfUsers customStatusOfUsers : customStatusOfUsersList.getUsersListWithCustomStatus()) {
            statusMessageOfUsersList.addUserStatusInList(customStatusOfUsers.getUserId(), customStatusOfUsers.getStatusMessage(), customStatusOfUsers.getOnlineStatusType(), customStatusOfUsers.getOnlineStatus());
        }
        eventBus.post(statusMessageOfUsersList);
    }

    @Subscribe
    public void onUserJoinedRoomNotification(final UserJoinsRoomNotification userJoinsRoomNotification) {
        Log.d(TAG, "onUserJoinedRoomNotification");
        pubnubInterworking.onUserJoinedRoom(userJoinsRoomNotification.getUserId(), userJoinsRoomNotification.getRoomId());
        eventBus.post(new IUserJoinedP2PRoomEvent() {
            @Override
            public Long getUserId() {
                return userJoinsRoomNotification.getUserId();
            }
        });
    }

    @Subscribe
    public void onConnectionStatusChange(ChatSocketConnectionNotification chatSocketConnectionNotification) {
        Log.d(TAG, "onConnectionStatusChange: " + chatSocketConnectionNotification.getChatSocketConnectionStatus());
        if (ChatConstants.ChatSocketConnectionStatus.CONNECTED.equals(chatSocketConnectionNotification.getChatSocketConnectionStatus())) {
            socketInterworking.notifyConnected();
        } else if (ChatConstants.ChatSocketConnectionStatus.DISCONNECTED.equals(chatSocketConnectionNotification.getChatSocketConnectionStatus())) {
            socketInterworking.notifyDisconnected();
        } else {
            socketInterworking.notifyError();
        }
    }

    @Subscribe
    public void onPubnubConnected(IChatConnectedEvent iChatConnectedEvent) {
        Log.d(TAG, "onPubnubConnected");
        pubnubInterworking.onChatConnected();
    }

    @Subscribe
    public void onPubnubDisConnected(IChatDisconnectedEvent iChatDisconnectedEvent) {
        Log.d(TAG, "onPubnubDisConnected");
        pubnubInterworking.onChatDisconnected(iChatDisconnectedEvent.shouldForceRetry());
    }

    @Subscribe
    public void onReceiveHistoryUsersList(IHistoryChatList historyChatList) {
        Log.d(TAG, "onReceiveHistoryUsersList");
        final List<ChatUser> users = new ArrayList<>();
        ChatUser chatUser;
        // Each server user's room id is remembered and the user collected. All are saved in one
        // asynchronous batch. The list is posted even when empty, unlike the database path.
        for (final TargetUserDetails targetUserDetails : historyChatList.getHistoryChatList()) {
            chatUser = new ChatUser();
            chatUser.setFirstName(targetUserDetails.getFirstName());
            chatUser.setLastName(targetUserDetails.getLastName());
            chatUser.setLastTimeOfChat(targetUserDetails.getLastTimeOfChat());
            chatUser.setUserId(targetUserDetails.getUserId());
            chatUser.setRole(targetUserDetails.getRole());
            chatUser.setProfilePic(targetUserDetails.getProfilePic());
            chatUser.setNewMessageCount(targetUserDetails.getNewMessageCount());
            chatUser.setRoomId(targetUserDetails.getRoomId());
            users.add(chatUser);
            pubnubInterworking.rememberRoomId(targetUserDetails.getUserId(), targetUserDetails.getRoomId());
        }
        addUsersToDb(users);
        eventBus.post(new IHistoryChatUsersList() {
            @Override
            public List<ChatUser> getHistoryChatUsersList() {
                return users;
            }
        });
    }

    @Subscribe
    public void onChatServerError(final IChatServerError iChatServerError) {
        Log.d(TAG, "onChatServerError : " + iChatServerError.getReason());
        eventBus.post(new INetworkError() {
            @Override
            public String getReason() {
                return iChatServerError.getReason();
            }
        });
    }

    @Subscribe
    public void onMyStatusReceive(final MyStatusNotification myStatusNotification) {
        Log.d(TAG, "onMyStatusReceive");
        eventBus.post(new IMyStatus() {
            @Override
            public String getStatusMessage() {
                return myStatusNotification.getStatusMessage();
            }

            @Override
            public ChatConstants.OnlineStatusType getOnlineStatusType() {
                return myStatusNotification.getOnlineStatusType();
            }

            @Override
            public ChatConstants.ChatOnlineStatus getOnlineStatus() {
                return myStatusNotification.getOnlineStatus();
            }
        });
    }

    @Subscribe
    public void onMessageSentSuccess(final IMessageSendSuccessEvent iMessageSendSuccessEvent) {
        Log.d(TAG, "onMessageSentSuccess");
        eventBus.post(new SendMessageSuccessResponse() {
            @Override
            public Long getMessageId() {
                return iMessageSendSuccessEvent.getMessageId();
            }

            @Override
            public Long getSenderId() {
                return iMessageSendSuccessEvent.getSenderId();
            }

            @Override
            public Long getReceiverId() {
                return iMessageSendSuccessEvent.getReceiverId();
            }

            @Override
            public ChatConstants.ChatMessageType getMessageType() {
                return iMessageSendSuccessEvent.getMessageType();
            }

            @Override
            public String getMessageData() {
                return iMessageSendSuccessEvent.getMessageData();
            }
        });

        Messages messages = new Messages();
        messages.setChatMessageType(iMessageSendSuccessEvent.getMessageType());
        messages.setMessageData(iMessageSendSuccessEvent.getMessageData());
        messages.setSenderId(iMessageSendSuccessEvent.getSenderId());
        messages.setReceiverId(iMessageSendSuccessEvent.getReceiverId());
        messages.setRoomId(iMessageSendSuccessEvent.getRoomId());
        messages.setMessageStatus(ChatConstants.ChatMessageStatus.SENT.toString());
        messages.setTimeCreated(iMessageSendSuccessEvent.getMessageId());
        messages.setMessageType(ChatConstants.MessageType.P2P);
        if (iMessageSendSuccessEvent.getMimeType() != null) {
            messages.setMimeType(iMessageSendSuccessEvent.getMimeType());
        }
        List<Long> participants = new ArrayList<>();
        participants.add(iMessageSendSuccessEvent.getReceiverId());
        participants.add(iMessageSendSuccessEvent.getSenderId());
        messages.setParticipants(participants);
        saveMessageToDb(messages);
    }

    private void addUsersToDb(final List<ChatUser> chatUsers) {
        // Saves the whole server list as one batch; on failure none of the users are cached, and
        // the list has already been posted.
        businessExecutor.executeInResourceThread(new Runnable() {

            @Override
            public void run() {
                try {
                    chatDatabase.saveChatUsers(chatUsers);
                } catch (PersistenceException e) {
                    Log.w(TAG, "addUsersToDb failed: " + e.getMessage(), e);
                }
            }
        });
    }

    @Subscribe
    public void onReceiveHistoryUserDetail(ITargetUserDetail targetUserDetail) {
        Log.d(TAG, "onReceiveHistoryUsersList");
        final ChatUser chatUser = new ChatUser();
        final TargetUserDetails historyChatUser = targetUserDetail.getHistoryChatUser();
        chatUser.setFirstName(historyChatUser.getFirstName());
        chatUser.setLastName(historyChatUser.getLastName());
        chatUser.setLastTimeOfChat(historyChatUser.getLastTimeOfChat());
        chatUser.setUserId(historyChatUser.getUserId());
        chatUser.setRole(historyChatUser.getRole());
        chatUser.setProfilePic(historyChatUser.getProfilePic());
        chatUser.setNewMessageCount(historyChatUser.getNewMessageCount());
        chatUser.setRoomId(historyChatUser.getRoomId());
        addUserToDb(chatUser);
        eventBus.post(new IHistoryChatUserDetail() {
            @Override
            public ChatUser getHistoryChatUser() {
                return chatUser;
            }
        });

        pubnubInterworking.rememberRoomId(historyChatUser.getUserId(), historyChatUser.getRoomId());
    }

    @Subscribe
    public void onReceiveLastTimeUpdated(final ILastContactTimeUpdated iLastContactTimeUpdated) {
        Log.d(TAG, "onReceiveLastTimeUpdated");
        updateLastTimeOfChatInDb(iLastContactTimeUpdated.getUserId(), iLastContactTimeUpdated.getTimeStamp());
        eventBus.post(new ILastTimeUpdated() {
            @Override
            public Long getTimeStamp() {
                return iLastContactTimeUpdated.getTimeStamp();
            }

            @Override
            public Long getUserId() {
                return iLastContactTimeUpdated.getUserId();
            }
        });
    }

    private void addUserToDb(final ChatUser user) {
        // A single-user save whose failure is only logged; the posted user detail does not depend
        // on it.
        businessExecutor.executeInResourceThread(new Runnable() {

            @Override
            public void run() {
                try {
                    chatDatabase.saveChatUser(user);
                } catch (PersistenceException e) {
                    Log.w(TAG, "addUserToDb failed: " + e.getMessage(), e);
                }
            }
        });
    }

    @Subscribe
    public void onReceivePrevMessages(final IHistoryMessagesList iHistoryMessagesList) {
        Log.d(TAG, "onReceivePrevMessages");
        final List<Messages> messages = new ArrayList<>();
        Log.d(TAG, "onReceivePrevMessages before messagesSize: " + messages.size());
        Messages message;
        for (ChatMessage chatMessage : iHistoryMessagesList.getHistoryMessagesList()) {
            try {
                message = new Messages();
                message.setChatMessageType(chatMessage.getChatMessageType());
                message.setMessageData(chatMessage.getMessageData());
                message.setSenderId(chatMessage.getSenderId());
                if (userProfile.getUserId().equals(chatMessage.getSenderId())) {
                    message.setMessageStatus(ChatConstants.ChatMessageStatus.SENT.toString());
                } else {
                    message.setMessageStatus(ChatConstants.ChatMessageStatus.RECIEVED.toString());
                }
                message.setMessageType(chatMessage.getMessageType());
                message.setRoomId(chatMessage.getGroupId());
                message.setTimeCreated(chatMessage.getTimeCreated());
                message.setServerTime(chatMessage.getServerTimeStamp());
                message.setParticipants(chatMessage.getParticipants());
                message.setMimeType(chatMessage.getMimeType());
                // Runs after setParticipants and setMessageType, because
                // setReceiverFromParticipants reads both.
                setReceiverFromParticipants(message);
                messages.add(message);
            } catch (BusinessException e) {
                Log.w(TAG, "participants list is sempty");
            }
        }
        addMessagesToDb(messages);
        Log.d(TAG, "onReceivePrevMessages messagesSize: " + messages.size());
        eventBus.post(new IHistoryChatMessages() {

            @Override
            public List<Messages> getHistoryMessagesList() {
                return messages;
            }

            @Override
            public Long getUserId() {
                return iHistoryMessagesList.getUserId();
            }
        });

    }

    /**
     * Applies only to P2P messages; other types leave the receiver unset. The sender is removed
     * and the first remaining id becomes the receiver, so [7, 12] with sender 7 becomes [12] with
     * receiver 12. remove gets a Long, so the Object overload removes by value, not by index.
     */
    private void setReceiverFromParticipants(Messages temp) throws BusinessException {
        if (ChatConstants.MessageType.P2P.equals(temp.getMessageType())) {
            List<Long> participants = temp.getParticipants();
            if (participants.size() != 0) {
                participants.remove(temp.getSenderId());
                temp.setReceiverId(participants.get(0));
            } else {
                throw new BusinessException("participants List in empty");
            }
        }
    }

    private void addMessagesToDb(final List<Messages> list) {
        // Receives the already converted list from onReceivePrevMessages; a failed batch is
        // logged, and the messages have still been posted to subscribers.
        businessExecutor.executeInResourceThread(new Runnable() {

            @Override
            public void run() {
                try {
                    chatDatabase.saveMessages(list);
                } catch (PersistenceException e) {
                    Log.w(TAG, "addMessagesToDb failed: " + e.getMessage(), e);
                }
            }
        });
    }


}
