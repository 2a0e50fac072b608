/*
 * Bridges the Android UI and the chat manager in both directions. Request methods take an Intent
 * from the UI, unpack its extras inside a Runnable on the business executor, and pass typed values
 * to the chat manager. The @Subscribe handlers do the reverse: they turn chat-manager events into
 * Intents with named extras, converting entities into parcels where needed, and send them through
 * the app-local broadcast manager. The single, eagerly created instance must have init called
 * before use, because init registers it on the event bus and stores the context and authentication
 * manager that broadcasts and notifications need. For incoming messages and file URLs, when no
 * chat screen is active, it also bumps the sender's unread count and may raise a system
 * notification.
 */
package com.norsanix.android.translation.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.DataTypeConversion;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.notification.NotificationUtility;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.chat.ChatMessageParcel;
import com.norsanix.android.parcels.chat.ChatUserParcel;
import com.norsanix.android.parcels.chat.OngoingDownloadParcel;
import com.norsanix.android.parcels.chat.UserStatusParcel;
import com.norsanix.android.translation.BaseTranslation;
import com.norsanix.android.ui.chat.ChatMainActivity;
import com.norsanix.android.ui.chat.ChatWindowViewController;
import com.norsanix.android.ui.chat.HistoryListFragment;
import com.norsanix.android.ui.chat.Message;
import com.norsanix.interfaces.business.ManagerFactory;
import com.norsanix.interfaces.business.authentication.IAuthenticationManager;
import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.chat.IChatManager;
import com.norsanix.interfaces.business.chat.events.GetOnlineAvailabilityRequestFailed;
import com.norsanix.interfaces.business.chat.events.GetStatusRequestFailed;
import com.norsanix.interfaces.business.chat.events.IFileUploadProgress;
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
import com.norsanix.interfaces.business.chat.events.ISocketConnectedEvent;
import com.norsanix.interfaces.business.chat.events.ISocketDisconnectedEvent;
import com.norsanix.interfaces.business.chat.events.ISocketErrorEvent;
import com.norsanix.interfaces.business.chat.events.IStopTypingNotification;
import com.norsanix.interfaces.business.chat.events.ITypingNotification;
import com.norsanix.interfaces.business.chat.events.IUserJoinedP2PRoomEvent;
import com.norsanix.interfaces.business.chat.events.OngoingDownloadFailureEvent;
import com.norsanix.interfaces.business.chat.events.OngoingDownloadProgressEvent;
import com.norsanix.interfaces.business.chat.events.OngoingDownloadSuccessEvent;
import com.norsanix.interfaces.business.chat.events.OngoingDownloadsMessagesEvent;
import com.norsanix.interfaces.business.chat.events.SendMessageRequestFailed;
import com.norsanix.interfaces.business.chat.events.SendMessageSuccessResponse;
import com.norsanix.interfaces.business.chat.events.SetStatusRequestFailed;
import com.norsanix.interfaces.business.chat.events.SetStatusRequestSuccess;
import com.norsanix.interfaces.business.chat.events.StatusMessageOfUsersList;
import com.norsanix.interfaces.business.session.ISessionManager;
import com.norsanix.managers.chatmanager.entity.ChatUser;
import com.norsanix.managers.chatmanager.entity.Messages;
import com.norsanix.managers.chatmanager.entity.OngoingDownloads;
import com.norsanix.student.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Converts Chat events and high level calls to appropriate formats.
 */
public class ChatTranslation extends BaseTranslation implements IChatTranslation {
    private static final String TAG = ChatTranslation.class.getSimpleName();

    /**
     * Created when the class loads. Creating it runs the field initializers below, so the event
     * bus, executor, chat manager and session manager are all fetched at that moment, before init
     * is ever called.
     */
    private static ChatTranslation instance = new ChatTranslation();

    /**
     * Always hands back the same object. Getting it does not prepare it; callers still have to
     * call init once before sending requests or expecting broadcasts.
     */
    public static ChatTranslation getInstance() {
        return instance;
    }

    private final IEventBus eventBus = EventBusImpl.getInstance();
    /**
     * Every request method with a body wraps its work in a Runnable for this executor. Intent
     * unpacking, precondition failures and chat-manager calls therefore all happen inside that
     * Runnable, not in the caller's frame.
     */
    private final IBusinessExecutor businessExecutor = BusinessExecutor.getInstance();
    private final IChatManager chatManager = ManagerFactory.getChatManager();
    /**
     * Checked before each system notification. While it reports a session in progress, no
     * notification is built, but the matching local broadcast still goes out.
     */
    private ISessionManager sessionManager = ManagerFactory.getSessionManager();

    /**
     * Stays null until init. It supplies the user profile used to spot the user's own messages,
     * the notification setting, and the profile and app config packed into the ChatMainActivity
     * intent.
     */
    private IAuthenticationManager authenticationManager;
    /**
     * Stays null until init. It is used for every local broadcast and for reading the app_name
     * string shown in notifications.
     */
    private Context context;

    private ChatTranslation() {
    }

    /**
     * Registers for events and then stores the context and authentication manager. Every broadcast
     * and notification path reads these two fields, so init has to run before the chat manager
     * starts posting events or the UI starts sending requests.
     */
    @Override
    public void init(Context context) {
        Log.d(TAG, "init");
        eventBus.register(this);
        this.context = context;
        authenticationManager = ManagerFactory.getAuthenticationManager();
    }

    /**
     * Pattern shared by most request methods: the Intent is captured by the Runnable, its extras
     * are read on the executor, and an Intent with no extras is logged and dropped without calling
     * the chat manager.
     */
    @Override
    public void getOnlineAvailability(final Intent intent) throws IllegalArgumentException {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getOnlineAvailability");

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    Log.e(TAG, "No extras were passed with the intent.");
                    return;
                }

                // Bundle.getLongArray returns null when user_ids is absent. The Guava check then
                // throws NullPointerException inside the Runnable, so the request is abandoned.
                long[] usersArray = bundle.getLongArray("user_ids");
                Preconditions.checkNotNull(usersArray);
                // An absent flag reads as false. For example, user_ids {5, 9} with no flag asks
                // for a non-persistent availability check on two users.
                boolean isAvailabilityPersistent = bundle.getBoolean("is_availability_persistent");
                Log.d(TAG,
                        "getOnlineAvailability: usersList: " + Arrays.toString(usersArray) + " isAvailabilityPersistent: " + isAvailabilityPersistent);
                // The primitive long[] goes through DataTypeConversion before reaching the chat
                // manager, which takes a list.
                chatManager.getOnlineAvailability(DataTypeConversion.getFromPrimitiveArrayToArrayList(usersArray), isAvailabilityPersistent);
            }
        });
    }

    @Override
    public void setStatus(final Intent intent) throws IllegalArgumentException {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "setStatus");

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    Log.e(TAG, "No extras were passed with the intent.");
                    return;
                }

                // status_message is required: when it is absent, getString returns null and
                // checkNotNull throws before any chat-manager call.
                String statusMessage = bundle.getString("status_message");
                Preconditions.checkNotNull(statusMessage);
                // valueOf needs the extra to match the exact name of an OnlineStatusType constant.
                // A mismatched name throws IllegalArgumentException and a missing extra throws
                // NullPointerException, both inside the Runnable.
                ChatConstants.OnlineStatusType isAvailableToTeach = ChatConstants.OnlineStatusType.valueOf(bundle.getString("is_available_to_teach"));
                Log.d(TAG, "setStatus: statusMessage: " + statusMessage + " isAvailableToTeach: " + isAvailableToTeach);
                chatManager.setStatus(statusMessage, isAvailableToTeach);
            }
        });
    }

    /**
     * The Intent is never read. The chat manager is only asked for the current user's status, and
     * nothing is returned to the caller.
     */
    @Override
    public void getStatus(Intent intent) throws IllegalArgumentException {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getMyStatus");
                chatManager.getMyStatus();
            }
        });
    }

    @Override
    public void sendMessage(final Intent intent) throws IllegalArgumentException {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "sendMessage");

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    Log.e(TAG, "No extras were passed with the intent.");
                    return;
                }

                // Bundle.getLong returns 0 for a missing key, so an absent user_id or messageId
                // reaches the chat manager as 0.
                Long userID = bundle.getLong("user_id");
                String message = bundle.getString("message");
                Long messageId = bundle.getLong("messageId");
                Preconditions.checkNotNull(userID);
                // Only the message text can actually be null here; a missing message extra stops
                // the send with NullPointerException.
                Preconditions.checkNotNull(message);
                Log.d(TAG, "sendMessage: userID: " + userID + " message: " + message);
                // The chat manager takes the message id first, then the recipient, then the text.
                chatManager.sendMessage(messageId, userID, message);
            }
        });
    }

    @Override
    public void sendFileInChat(final Intent intent) throws IllegalArgumentException {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "sendFileInChat");

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    Log.e(TAG, "No extras were passed with the intent.");
                    return;
                }

                Long userID = bundle.getLong("user_id");
                // The file extra holds a path string. If it is missing, new File(null) throws
                // NullPointerException before any further checks.
                String fileName = bundle.getString("file");
                File file = new File(fileName);
                String mimeType = bundle.getString("mime_type");
                Long messageId = bundle.getLong("messageId");
                // Two different keys are used: file names the file to upload, while file_name
                // supplies the local path that is passed separately to the chat manager.
                String localPath = bundle.getString("file_name");
                Preconditions.checkNotNull(userID);
                Preconditions.checkNotNull(file);
                Log.d(TAG, "sendFileInChat: userID: " + userID + " file: " + file.getName());
                // mimeType may be null if the extra is absent; it is forwarded unchanged. The same
                // messageId and user_id pair is what cancelUploadFile later uses to name the
                // upload.
                chatManager.sendFileInChat(messageId, userID, file, mimeType, localPath);
            }
        });
    }

    /**
     * Forwards only user_id; a missing extra sends a typing signal for user 0.
     */
    @Override
    public void sendTyping(final Intent intent) throws IllegalArgumentException {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "sendTyping");

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    Log.e(TAG, "No extras were passed with the intent.");
                    return;
                }

                Long userID = bundle.getLong("user_id");
                Preconditions.checkNotNull(userID);
                Log.d(TAG, "sendTyping: userID: " + userID);
                chatManager.sendTyping(userID);
            }
        });
    }

    /**
     * Mirror of sendTyping, with the same user_id handling.
     */
    @Override
    public void sendStopTyping(final Intent intent) throws IllegalArgumentException {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "sendStopTyping");

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    Log.e(TAG, "No extras were passed with the intent.");
                    return;
                }

                Long userID = bundle.getLong("user_id");
                Preconditions.checkNotNull(userID);
                Log.d(TAG, "sendStopTyping: userID: " + userID);
                chatManager.sendStopTyping(userID);
            }
        });
    }

    /**
     * Both page bounds default to 0 when absent and are forwarded as given, with no range or
     * ordering check.
     */
    @Override
    public void getHistoryUsers(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getHistoryUsersList");

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    Log.e(TAG, "No extras were passed with the intent.");
                    return;
                }

                long startIndex = bundle.getLong("startIndex");
                long endIndex = bundle.getLong("endIndex");
                Log.d(TAG, "getHistoryUsersList: startIndex: " + startIndex + " endIndex: " + endIndex);
                chatManager.getHistoryUsersList(startIndex, endIndex);
            }
        });
    }

    /**
     * Forwards user_id, or 0 when it is absent, to the chat manager's history user detail lookup.
     */
    @Override
    public void getUserDetail(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getHistoryUserDetail");

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    Log.e(TAG, "No extras were passed with the intent.");
                    return;
                }

                Long userID = bundle.getLong("user_id");
                Log.d(TAG, "getHistoryUserDetail: userId: " + userID);
                chatManager.getHistoryUserDetail(userID);
            }
        });
    }

    /**
     * Forwards user_id, or 0 when it is absent, to the chat manager's clearNewMessagesCount.
     */
    @Override
    public void clearNewMessagesCount(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "clearNewMessagesCount");

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    Log.e(TAG, "No extras were passed with the intent.");
                    return;
                }

                Long userID = bundle.getLong("user_id");
                Log.d(TAG, "clearNewMessagesCount: userId: " + userID);
                chatManager.clearNewMessagesCount(userID);
            }
        });
    }

    /**
     * Unlike most request methods, there is no check for missing extras. The Intent must carry a
     * Message parcel under message, or reading its fields fails with NullPointerException.
     */
    @Override
    public void downloadFile(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "downloadFile");

                Message messageData = (Message) intent.getParcelableExtra("message");
                // The server-side path arrives under file_name and the local destination directory
                // under directory. Both may be null if absent.
                String serverPath = intent.getStringExtra("file_name");
                String localPath = intent.getStringExtra("directory");
                // Sender, receiver, creation time and chat message type identify the download.
                // These are the same four values that cancelDownloadFile sends and that the
                // download progress, success and failure events carry back.
                chatManager.downloadFile(messageData.getSenderId(), messageData.getReceiverId(), messageData.getTimeCreated(), messageData.getChatMessageType(), messageData.getMessage(), serverPath, localPath);
            }
        });
    }

    @Override
    public void cancelDownloadFile(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "cancelDownloadFile");

                // Requires the same Message parcel as downloadFile, because cancellation is keyed
                // by the same four fields.
                Message messageData = (Message) intent.getParcelableExtra("message");
                chatManager.cancelDownloadFile(messageData.getSenderId(), messageData.getReceiverId(), messageData.getTimeCreated(), messageData.getChatMessageType());
            }
        });
    }

    /**
     * Calls the same chat-manager method that the incoming-message handlers use to bump a sender's
     * unread count. Here the ids come from the UI, with 0 for any missing long and null for a
     * missing user_name.
     */
    @Override
    public void addUpdateUserDb(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "updateSenderInDb");

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    Log.e(TAG, "No extras were passed with the intent.");
                    return;
                }

                Long userID = bundle.getLong("user_id");
                String userName = bundle.getString("user_name");
                Long messageId = bundle.getLong("messageId");
                Log.d(TAG, "updateSenderInDb: userId: " + userID);
                chatManager.updateSenderInDbWithNewMessageIncr(userID, messageId, userName);
            }
        });
    }

    @Override
    public void updateUserLastChatTime(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "updateLastTimeOfChat");

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    Log.e(TAG, "No extras were passed with the intent.");
                    return;
                }

                // Both ids default to 0 when absent. The pair is forwarded as user, then message
                // id.
                Long userID = bundle.getLong("user_id");
                Long messageId = bundle.getLong("messageId");

                Log.d(TAG, "updateLastTimeOfChat: userId: " + userID);
                chatManager.updateLastTimeOfChat(userID, messageId);
            }
        });
    }

    @Override
    public void sendImNotification(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "sendImNotification");

                Bundle bundle = intent.getExtras();

                if (bundle == null) {
                    Log.e(TAG, "No extras were passed with the intent.");
                    return;
                }

                Long userID = bundle.getLong("user_id");
                String userName = bundle.getString("user_name");
                // server_time is forwarded as the notification time, and messageId identifies the
                // message to NotificationUtility.
                Long serverTime = bundle.getLong("server_time");
                String message = bundle.getString("message");
                Long messageId = bundle.getLong("messageId");
                // message_type has to be an exact ChatMessageType name: "FILE" maps to
                // ChatMessageType.FILE, while "file" throws IllegalArgumentException and a missing
                // value throws NullPointerException.
                ChatConstants.ChatMessageType chatMsgType = ChatConstants.ChatMessageType.valueOf(bundle.getString("message_type"));
                // The user's setting is read before the session check and passed along, so
                // NotificationUtility receives it rather than this method skipping the call when
                // notifications are off.
                boolean isNotificationOn = authenticationManager.getUserSettings().isNotificationEnabled();
                // No notification is built while a session is active.
                if (!sessionManager.isInSession()) {
                    String appLabel = context.getResources().getString(R.string.app_name);
                    NotificationUtility.sendImNotification(isNotificationOn, userName, message, serverTime, userID, createChatMainIntent(), R.mipmap.ic_launcher, appLabel,messageId,chatMsgType);
                }
            }
        });
    }

    /**
     * Builds the Intent opened from a chat notification. It carries the current user profile and
     * app config, so ChatMainActivity can start without fetching them again.
     */
    private Intent createChatMainIntent() {
        Intent intent = new Intent(BaseApp.getAppContext(), ChatMainActivity.class);
        // The action is set to the activity's simple class name, ChatMainActivity.
        intent.setAction(ChatMainActivity.class.getSimpleName());
        UserProfile user = authenticationManager.getUserProfile();
        AppConfig config = authenticationManager.getAppConfig();
        intent.putExtra("user_data", toUserParcel(user));
        intent.putExtra("config", translateAppConfig(config));
        // With CLEAR_TOP and SINGLE_TOP, Android clears any activities above an existing
        // ChatMainActivity and delivers this Intent to that instance instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Copies the profile field by field into a parcel, including the auth token, so the
     * notification Intent can carry it across the activity boundary.
     */
    private UserParcel toUserParcel(UserProfile userProfile) {
        UserParcel userParcel = new UserParcel();
        userParcel.setUserId(userProfile.getUserId());
        userParcel.setEmail(userProfile.getEmail());
        userParcel.setFirstName(userProfile.getFirstName());
        userParcel.setLastName(userProfile.getLastName());
        userParcel.setRole(userProfile.getRole());
        userParcel.setAuthToken(userProfile.getAuthToken());
        userParcel.setAppliedCoupon(userProfile.getAppliedCoupon());
        userParcel.setTncVersion(userProfile.getTncVersion());
        userParcel.setProfilePicUrl(userProfile.getProfilePicUrl());
        userParcel.setIsEmailVerified(userProfile.getIsEmailVerified());
        userParcel.setLoginType(userProfile.getLoginType());
        userParcel.setIsContactNumberVerified(userProfile.getIsContactNumberVerified());
        return userParcel;
    }

    @Override
    public void getHistoryMessages(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getHistoryChatMessages");

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    Log.e(TAG, "No extras were passed with the intent.");
                    return;
                }

                Long userID = bundle.getLong("user_id");
                // Loads history around a message timestamp anchor plus an end index. Both default
                // to 0 when absent.
                long timeStamp = bundle.getLong("message_timestamp");
                long endIndex = bundle.getLong("endIndex");
                Log.d(TAG, "getHistoryChatMessages: timeStamp: " + timeStamp + " endIndex: " + endIndex);
                chatManager.getHistoryChatMessages(userID, timeStamp, endIndex);
            }
        });
    }

    @Override
    public void sendConnectSocket(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "connectSocket");
                // The Intent is unused; this only asks the chat manager to open its socket. The
                // outcome is reported back through the socket connected, disconnected and error
                // handlers below.
                chatManager.connectSocket();
            }
        });
    }

    @Override
    public void sendDisconnectSocket(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "disconnectSocket");
                // The Intent is unused; this only asks the chat manager to close its socket.
                chatManager.disconnectSocket();
            }
        });
    }

    @Override
    public void cancelUploadFile(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "cancelFileUpload");

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    Log.e(TAG, "No extras were passed with the intent.");
                    return;
                }

                // The upload is named by user_id plus messageId, the same pair sendFileInChat
                // forwarded. A missing value reads as 0.
                Long userID = bundle.getLong("user_id");
                Long messageId = bundle.getLong("messageId");
                chatManager.cancelFileUpload(userID, messageId);
            }
        });
    }

    @Override
    public void getLastMessage(Intent intent) {

    }

    @Override
    public void getSocketStatus(Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getSocketStatus");
                // The status is asked for synchronously inside the Runnable and answered with a
                // broadcast, not a return value.
                boolean result = chatManager.getSocketStatus();
                Intent responseIntent = new Intent("com.norsanix.chat.action.NOTIFY_SOCKET_STATUS");
                Bundle responseExtras = new Bundle();
                // The action string is reused as the extra key, so receivers read the boolean
                // under NOTIFY_SOCKET_STATUS itself.
                responseExtras.putBoolean("com.norsanix.chat.action.NOTIFY_SOCKET_STATUS", result);
                responseIntent.putExtras(responseExtras);
                sendLocalBroadcast(responseIntent);
            }
        });
    }

    @Override
    public void createRoom(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "createRoom");

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    Log.e(TAG, "No extras were passed with the intent.");
                    return;
                }

                // A missing user_id reads as 0 and is forwarded as the room partner.
                Long selectedUserId = bundle.getLong("user_id");
                chatManager.createRoom(selectedUserId);
            }
        });
    }

    @Override
    public void notifyFirstMessage(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "notifyFirstMessage");

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    Log.e(TAG, "No extras were passed with the intent.");
                    return;
                }

                Long selectedUserId = bundle.getLong("user_id");
                String message = bundle.getString("message");
                // send_no_mail defaults to false when absent. The text and flag go to the chat
                // manager along with the partner id.
                boolean flag = bundle.getBoolean("send_no_mail");
                chatManager.notifyFirstMessage(selectedUserId, message, flag);
            }
        });
    }

    @Override
    public void getLatestHistoryMessages(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getLatestHistoryChatMessages");

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    Log.e(TAG, "No extras were passed with the intent.");
                    return;
                }

                Long userID = bundle.getLong("user_id");
                // Unlike getHistoryMessages, this takes a start and end index pair rather than a
                // timestamp anchor. All three values default to 0.
                long startIndex = bundle.getLong("startIndex");
                long endIndex = bundle.getLong("endIndex");
                Log.d(TAG, "getLatestHistoryChatMessages: startIndex: " + startIndex + " endIndex: " + endIndex);
                chatManager.getLatestHistoryChatMessages(userID, startIndex, endIndex);
            }
        });
    }

    @Override
    public void connectChatChannel(Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "connectChatChannel");
                // The Intent is unused; this forwards a channel connect, which is a separate
                // chat-manager call from connectSocket.
                chatManager.connectChatChannel();
            }
        });
    }

    @Override
    public void disconnectChatChannel(Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "disconnectChatChannel");
                // The Intent is unused; this forwards a channel disconnect, separate from
                // disconnectSocket.
                chatManager.disconnectChatChannel();
            }
        });
    }

    @Override
    public void increaseEnhancementHelpCount(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "increaseEnhacementHelpCount");
                // The Intent is unused; this bumps the enhancement help counter held by the chat
                // manager.
                chatManager.increaseEnhancementHelpCount();
            }
        });
    }

    @Override
    public void getEnhancementHelpCount(Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getEnhancementHelpCount");
                int result = chatManager.getEnhancementHelpCount();
                Intent responseIntent = new Intent("com.norsanix.chat.action.NOTIFY_ENHANCEMENT_HELP_COUNT");
                // The count travels under the extra key startIndex, so receivers of
                // NOTIFY_ENHANCEMENT_HELP_COUNT must read it with that name.
                responseIntent.putExtra("startIndex", result);
                sendLocalBroadcast(responseIntent);
            }
        });
    }

    @Override
    public void increaseDoodleHelpCount(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "increaseDoodleHelpCount");
                // The Intent is unused; this bumps the doodle help counter held by the chat
                // manager.
                chatManager.increaseDoodleHelpCount();
            }
        });
    }

    @Override
    public void getDoodleHelpCount(Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getDoodleHelpCount");
                int result = chatManager.getDoodleHelpCount();
                Intent responseIntent = new Intent("com.norsanix.chat.action.NOTIFY_DOODLE_HELP_COUNT");
                // Like the enhancement count, the doodle count is put under the startIndex key.
                responseIntent.putExtra("startIndex", result);
                sendLocalBroadcast(responseIntent);
            }
        });
    }

    @Subscribe
    public void notifyGetOnlineAvailabilityRequestFailed(GetOnlineAvailabilityRequestFailed event) {
        Log.d(TAG, "notifyGetOnlineAvailabilityRequestFailed");
        Intent intent = new Intent("com.norsanix.chat.action.GET_ONLINE_AVAILABILITY_REQUEST_FAILED");
        Bundle bundle = new Bundle();
        // The failed ids go back under the same user_ids key and long[] form that
        // getOnlineAvailability reads, so the UI can match the failure to its request.
        bundle.putLongArray("user_ids", DataTypeConversion.getFromArrayListToPrimitiveArray(event.getUserIds()));
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyGetStatusRequestFailed(GetStatusRequestFailed event) {
        Log.d(TAG, "notifyGetStatusRequestFailed");
        // Carries no extras; receivers only learn that the status fetch failed.
        Intent intent = new Intent("com.norsanix.chat.action.GET_STATUS_REQUEST_FAILED");
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyFileUrlReceived(IFileUrlRecievedNotification iFileUrlRecievedNotification) {
        Log.d(TAG, "notifyFileUrlReceived");
        // Notification work happens only when neither ChatWindowViewController nor
        // HistoryListFragment reports itself active through its static flag. While one of them is
        // shown, the event becomes just a broadcast.
        if (!ChatWindowViewController.isActive && !HistoryListFragment.isActive) {
            // In the inactive branch, a file the current user sent returns here, which skips the
            // broadcast at the end as well as the unread bump.
            if (iFileUrlRecievedNotification.getFromUserId().equals(authenticationManager.getUserProfile().getUserId())) {
                return;
            }
            // Bumps the sender's unread count, using the event timestamp as the message id and the
            // sender's name for the stored user.
            chatManager.updateSenderInDbWithNewMessageIncr(iFileUrlRecievedNotification.getFromUserId(), iFileUrlRecievedNotification.getTimeStamp(),
                    iFileUrlRecievedNotification.getFromUserName());
            boolean isNotificationOn = authenticationManager.getUserSettings().isNotificationEnabled();
            if (!sessionManager.isInSession()) {
                String appLabel = context.getResources().getString(R.string.app_name);
                // The notification body is the file URL as a string, sent with type FILE so it is
                // not shown as a text message.
                String content = iFileUrlRecievedNotification.getFileUrl().toString();
                NotificationUtility.sendImNotification(isNotificationOn, iFileUrlRecievedNotification.getFromUserName(), content, iFileUrlRecievedNotification.getServerTime(),
                        iFileUrlRecievedNotification.getFromUserId(), createChatMainIntent(), R.mipmap.ic_launcher,
                        appLabel, iFileUrlRecievedNotification.getTimeStamp(), ChatConstants.ChatMessageType.FILE);
            }
        }
        final Intent intent = new Intent("com.norsanix.chat.action.FILE_URL_RECEIVED");
        final Bundle bundle = new Bundle();
        // Ids are mapped by direction: sender_id holds the event's recipient and user_id holds its
        // sender. For example, a file from user 42 to user 7 broadcasts user_id 42 and sender_id
        // 7.
        bundle.putLong("sender_id", iFileUrlRecievedNotification.getToUserId());
        bundle.putLong("user_id", iFileUrlRecievedNotification.getFromUserId());
        bundle.putString("user_name", iFileUrlRecievedNotification.getFromUserName());
        // The client timestamp doubles as messageId, the same value used for the unread bump and
        // the notification above.
        bundle.putLong("messageId", iFileUrlRecievedNotification.getTimeStamp());
        bundle.putLong("server_time", iFileUrlRecievedNotification.getServerTime());
        bundle.putString("file_url", iFileUrlRecievedNotification.getFileUrl().toString());
        bundle.putString("roomId",iFileUrlRecievedNotification.getRoomId());
        bundle.putString("mime_type",iFileUrlRecievedNotification.getMimeType());
        // file_name carries the local path from the event, not the URL; the URL travels under
        // file_url.
        bundle.putString("file_name",iFileUrlRecievedNotification.getLocalPath());
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    /**
     * Same flow as notifyFileUrlReceived, but for text. When no chat view is active: the user's
     * own messages are dropped, others bump the unread count and may raise a MESSAGE notification,
     * and then every message that was not dropped is broadcast.
     */
    @Subscribe
    public void notifyIncomingMessage(IIncomingMessage event) {
        Log.d(TAG, "notifyIncomingMessage");

        if (!ChatWindowViewController.isActive && !HistoryListFragment.isActive) {
            // Returning here means the user's own message is not broadcast while both chat views
            // are inactive. When either view is active, the same message does reach the broadcast.
            if (event.getFromUserId().equals(authenticationManager.getUserProfile().getUserId())) {
                return;
            }
            chatManager.updateSenderInDbWithNewMessageIncr(event.getFromUserId(), event.getTimeStamp(),
                    event.getFromUserName());
            boolean isNotificationOn = authenticationManager.getUserSettings().isNotificationEnabled();
            if (!sessionManager.isInSession()) {
                String appLabel = context.getResources().getString(R.string.app_name);
                NotificationUtility.sendImNotification(isNotificationOn, event.getFromUserName(), event.getMessage(), event.getServerTimeStamp(),
                        event.getFromUserId(), createChatMainIntent(), R.mipmap.ic_launcher,
                        appLabel,event.getTimeStamp(), ChatConstants.ChatMessageType.MESSAGE);
            }
        }
        Intent intent = new Intent("com.norsanix.chat.action.INCOMING_MESSAGE");
        Bundle bundle = new Bundle();
        // sender_id is the recipient and user_id the sender, as in the file handler. messageId is
        // the client timestamp and server_time the server's timestamp.
        bundle.putLong("sender_id", event.getToUserId());
        bundle.putLong("user_id", event.getFromUserId());
        bundle.putString("user_name", event.getFromUserName());
        bundle.putLong("messageId", event.getTimeStamp());
        bundle.putLong("server_time", event.getServerTimeStamp());
        bundle.putString("message", event.getMessage());
        bundle.putString("roomId",event.getRoomId());
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyOnlineStatusChange(IOnlineStatusChangeNotification event) {
        Log.d(TAG, "notifyOnlineStatusChange");

        Intent intent = new Intent("com.norsanix.chat.action.ONLINE_STATUS_CHANGE");

        Bundle bundle = new Bundle();
        bundle.putLong("user_id", event.getUserId());
        // Availability is sent as the enum's toString text under user_availability.
        bundle.putString("user_availability", event.getOnlineStatus().toString());
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyOnlineUserStatusMessage(IOnlineUserStatusMessageNotification event) {
        Log.d(TAG, "notifyOnlineUserStatusMessage");

        Intent intent = new Intent("com.norsanix.chat.action.ONLINE_USER_STATUS_MESSAGE");

        Bundle bundle = new Bundle();
        bundle.putLong("user_id", event.getUserId());
        // Passes the user's id and status text unchanged.
        bundle.putString("status_message", event.getStatusMessage());
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyConnected(ISocketConnectedEvent event) {
        Log.d(TAG, "notifyConnected");
        // Each socket or network event maps to a fixed action with no extras, so receivers can
        // only react to the fact that it happened.
        sendLocalBroadcast(new Intent("com.norsanix.chat.action.SOCKET_CONNECTED"));
    }

    @Subscribe
    public void notifyDisconnected(ISocketDisconnectedEvent event) {
        Log.d(TAG, "notifyDisconnected");
        sendLocalBroadcast(new Intent("com.norsanix.chat.action.SOCKET_DISCONNECTED"));
    }

    @Subscribe
    public void notifySocketError(ISocketErrorEvent event) {
        Log.d(TAG, "notifySocketError");
        sendLocalBroadcast(new Intent("com.norsanix.chat.action.NOTIFY_SOCKET_ERROR"));
    }

    @Subscribe
    public void notifyNetworkError(INetworkError event) {
        Log.d(TAG, "notifyNetworkError");
        sendLocalBroadcast(new Intent("com.norsanix.chat.action.NOTIFY_NETWORK_ERROR"));
    }

    @Subscribe
    public void notifyLastContactTimeUpdated(ILastTimeUpdated event) {
        Log.d(TAG, "notifyLastContactTimeUpdated");
        // The contacted user's id and the timestamp of the latest contact are sent under user_id
        // and message_timestamp.
        Intent intent = new Intent("com.norsanix.chat.action.NOTIFY_LAST_TIME_CONTACTED");
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", event.getUserId());
        bundle.putLong("message_timestamp", event.getTimeStamp());
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyOnlineStatusTypeChange(IOnlineStatusTypeChangeNotification event) {
        Intent intent = new Intent("com.norsanix.chat.action.STATUS_MESSAGE_CHANGE");

        Bundle bundle = new Bundle();
        bundle.putLong("user_id", event.getUserId());
        // The type goes under is_available_to_teach, the same key setStatus reads, so a receiver
        // can feed it straight back to OnlineStatusType.valueOf.
        bundle.putString("is_available_to_teach", event.getOnlineStatusType().toString());
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyUserJoinedRoom(IUserJoinedP2PRoomEvent event) {
        Log.d(TAG, "notifyUserJoinedRoom");

        // Only the id of the user who joined is passed on.
        Intent intent = new Intent("com.norsanix.chat.action.NOTIFY_USER_JOINED_ROOM");
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", event.getUserId());
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyStopTyping(IStopTypingNotification event) {
        Log.d(TAG, "notifyStopTyping");

        Intent intent = new Intent("com.norsanix.chat.action.RECEIVE_STOP_TYPING");
        Bundle bundle = new Bundle();
        // Typing and stop-typing broadcasts share the same two keys; only the action tells them
        // apart.
        bundle.putLong("user_id", event.getFromUserId());
        bundle.putString("user_name",event.getFromUserName());
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyTyping(ITypingNotification event) {
        Log.d(TAG, "notifyTyping");

        Intent intent = new Intent("com.norsanix.chat.action.RECEIVE_TYPING");
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", event.getFromUserId());
        bundle.putString("user_name",event.getFromUserName());
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifySendMessageRequestFailed(SendMessageRequestFailed event) {
        Log.d(TAG, "notifySendMessageRequestFailed");
        Intent intent = new Intent("com.norsanix.chat.action.SEND_MESSAGE_REQUEST_FAILED");
        Bundle bundle = new Bundle();
        // The failure carries ids and type but no message text. Receivers match the pending
        // message by sender_id, user_id and messageId.
        bundle.putLong("sender_id", event.getSenderId());
        bundle.putLong("user_id", event.getReceiverId());
        bundle.putLong("messageId", event.getMessageId());
        bundle.putString("message_type", event.getMessageType().toString());
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifySendMessageSuccessResponse(SendMessageSuccessResponse event) {
        Log.d(TAG, "notifySendMessageSuccessResponse");
        // Same ids as the failure broadcast, plus the message data under message.
        Intent intent = new Intent("com.norsanix.chat.action.SEND_MESSAGE_SUCCESS");
        Bundle bundle = new Bundle();
        bundle.putLong("sender_id", event.getSenderId());
        bundle.putLong("user_id", event.getReceiverId());
        bundle.putLong("messageId", event.getMessageId());
        bundle.putString("message", event.getMessageData());
        bundle.putString("message_type", event.getMessageType().toString());
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifySetStatusRequestFailed(SetStatusRequestFailed event) {
        Log.d(TAG, "notifySetStatusRequestFailed");
        Intent intent = new Intent("com.norsanix.chat.action.SET_STATUS_REQUEST_FAILED");
        // Carries no extras; the UI only learns that the status change failed.
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifySetStatusRequestSuccess(SetStatusRequestSuccess event) {
        Intent intent = new Intent("com.norsanix.chat.action.SET_STATUS_REQUEST_SUCCESS");
        Bundle bundle = new Bundle();
        // The confirmed OnlineStatusType name is sent under user_availability, the key other
        // broadcasts use for online status.
        bundle.putString("user_availability", event.getOnlineStatusType().toString());
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyStatusMessageOFUsersList(StatusMessageOfUsersList event) {
        // Each entry becomes a UserStatusParcel with id, status text, status type and online
        // status. An empty list still sends the broadcast with an empty parcel list.
        List<StatusMessageOfUsersList.ICustomStatusOfUsers> list = event.getUsersListWithCustomStatus();
        ArrayList<UserStatusParcel> statusParcels = new ArrayList<>();
        for (StatusMessageOfUsersList.ICustomStatusOfUsers user : list) {
            UserStatusParcel alog = new UserStatusParcel(user.getUserId(), user.getStatusMessage(), user.getOnlineStatusType(), user.getOnlineStatus());
            statusParcels.add(alog);
        }
        Intent intent = new Intent("com.norsanix.chat.action.RECEIVE_LIST_USERS_STATUS");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list_user_status", statusParcels);
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyChatHistoryUsers(IHistoryChatUsersList event) {
        // Converts each history user with toChatUserParcel, keeping the event's order. An empty
        // list produces an empty broadcast.
        List<ChatUser> chatUserList = event.getHistoryChatUsersList();
        ArrayList<ChatUserParcel> chatUserParcels = new ArrayList<>();
        for (ChatUser user : chatUserList) {
            chatUserParcels.add(toChatUserParcel(user));
        }
        Intent intent = new Intent("com.norsanix.chat.action.NOTIFY_HISTORY_USERS_LIST");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list_chat_history_users", chatUserParcels);
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyChatHistoryUserDetail(IHistoryChatUserDetail event) {
        // A single user is sent under chat_history_user_detail.
        ChatUserParcel userParcel = toChatUserParcel(event.getHistoryChatUser());
        Intent intent = new Intent("com.norsanix.chat.action.NOTIFY_USER_DETAIL");
        Bundle bundle = new Bundle();
        bundle.putParcelable("chat_history_user_detail", userParcel);
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyMyStatus(IMyStatus event) {
        // Sends online status and status type as enum names, along with the status text.
        Intent intent = new Intent("com.norsanix.chat.action.NOTIFY_MY_STATUS_DETAIL");
        Bundle bundle = new Bundle();
        bundle.putString("user_availability", event.getOnlineStatus().toString());
        bundle.putString("is_available_to_teach", event.getOnlineStatusType().toString());
        bundle.putString("status_message", event.getStatusMessage());
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyFileUploadProgress(IFileUploadProgress event) {
        Intent intent = new Intent("com.norsanix.chat.action.NOTIFY_FILE_UPLOAD_PROGRESS");
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", event.getReceiverId());
        bundle.putLong("sender_id", event.getSenderId());
        // messageId is the upload's timestamp, and progress is sent as a double under
        // file_progress.
        bundle.putLong("messageId", event.getTimeStamp());
        bundle.putDouble("file_progress", event.getFileProgress());
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    /**
     * Field-by-field copy that includes the unread count, so history screens can show badges
     * without another lookup.
     */
    private ChatUserParcel toChatUserParcel(ChatUser chatUser) {
        ChatUserParcel chatUserParcels = new ChatUserParcel();
        chatUserParcels.setFirstName(chatUser.getFirstName());
        chatUserParcels.setLastName(chatUser.getLastName());
        chatUserParcels.setLastTimeOfChat(chatUser.getLastTimeOfChat());
        chatUserParcels.setUserId(chatUser.getUserId());
        chatUserParcels.setRole(chatUser.getRole());
        chatUserParcels.setProfilePic(chatUser.getProfilePic());
        chatUserParcels.setNewMessageCount(chatUser.getNewMessageCount());
        return chatUserParcels;
    }

    @Subscribe
    public void notifyChatHistoryMessages(IHistoryChatMessages event) {
        Log.d(TAG, "notifyChatHistoryMessages");
        // Messages become ChatMessageParcels in their original order and are sent with the
        // conversation partner's id.
        List<Messages> messagesList = event.getHistoryMessagesList();
        ArrayList<ChatMessageParcel> messageParcels = new ArrayList<>();
        for (Messages message : messagesList) {
            messageParcels.add(toChatMessageParcel(message));
        }
        Intent intent = new Intent("com.norsanix.chat.action.NOTIFY_HISTORY_MESSAGES");
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", event.getUserId());
        // Uses the same chat_history_user_detail key as the user detail broadcast; receivers tell
        // the two apart by action.
        bundle.putParcelableArrayList("chat_history_user_detail", messageParcels);
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyDownloadFailure(OngoingDownloadFailureEvent event) {
        Log.d(TAG, "notifyDownloadFailure");

        // Identifies the failed download by receiver, sender, creation time and type, the key that
        // downloadFile and cancelDownloadFile use.
        Intent intent = new Intent("com.norsanix.chat.action.NOTIFY_DOWNLOAD_FILE_FAILURE");
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", event.getReceiverId());
        bundle.putLong("sender_id", event.getSenderId());
        bundle.putLong("messageId", event.getTimeCreated());
        bundle.putString("message_type", event.getChatMessageType().toString());
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyDownloadSuccess(OngoingDownloadSuccessEvent event) {
        Log.d(TAG, "notifyDownloadSuccess");

        // Same four identifying fields as the failure broadcast, under a success action.
        Intent intent = new Intent("com.norsanix.chat.action.NOTIFY_DOWNLOAD_FILE_SUCCESS");
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", event.getReceiverId());
        bundle.putLong("sender_id", event.getSenderId());
        bundle.putLong("messageId", event.getTimeCreated());
        bundle.putString("message_type", event.getChatMessageType().toString());
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyDownloadProgress(OngoingDownloadProgressEvent event) {
        Log.d(TAG, "notifyDownloadProgress");

        Intent intent = new Intent("com.norsanix.chat.action.NOTIFY_DOWNLOAD_FILE_PROGRESS");
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", event.getReceiverId());
        bundle.putLong("sender_id", event.getSenderId());
        bundle.putLong("messageId", event.getTimeCreated());
        bundle.putString("message_type", event.getChatMessageType().toString());
        // Progress is an int sent under the endIndex key, which receivers of
        // NOTIFY_DOWNLOAD_FILE_PROGRESS must read by that name.
        bundle.putInt("endIndex", event.getProgress());
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyOngoingDownloads(OngoingDownloadsMessagesEvent event) {
        Log.d(TAG, "notifyOngoingDownloads");

        Intent intent = new Intent("com.norsanix.chat.action.NOTIFY_CURRENT_DOWNLOADING_FILES");
        ArrayList<OngoingDownloadParcel> ongoingDownloads = new ArrayList<>();

        // Each ongoing download becomes a parcel, so the UI can restore progress indicators, and
        // the list is sent under savedMessageList.
        for (OngoingDownloads onGoingLoad : event.getOngoingDownloads()) {
            ongoingDownloads.add(toOngoingDownloadParcel(onGoingLoad));
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("savedMessageList", ongoingDownloads);

        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    /**
     * Copies the four identifying fields plus local path and progress, so a receiver can match
     * each entry to a message and redraw its progress.
     */
    private OngoingDownloadParcel toOngoingDownloadParcel(OngoingDownloads ongoingDownloads) {
        OngoingDownloadParcel ongoingDownloadParcel = new OngoingDownloadParcel();
        ongoingDownloadParcel.setChatMessageType(ongoingDownloads.getChatMessageType());
        ongoingDownloadParcel.setSenderId(ongoingDownloads.getSenderId());
        ongoingDownloadParcel.setTimeCreated(ongoingDownloads.getTimeCreated());
        ongoingDownloadParcel.setReceiverId(ongoingDownloads.getReceiverId());
        ongoingDownloadParcel.setLocalPath(ongoingDownloads.getLocalPath());
        ongoingDownloadParcel.setProgress(ongoingDownloads.getProgress());
        return ongoingDownloadParcel;
    }

    /**
     * The two type enums are sent as their toString names, and the remaining fields are copied as
     * they are.
     */
    private ChatMessageParcel toChatMessageParcel(Messages message) {
        ChatMessageParcel chatMessageParcel = new ChatMessageParcel();
        chatMessageParcel.setMessageType(message.getMessageType().toString());
        chatMessageParcel.setChatMessageType(message.getChatMessageType().toString());
        chatMessageParcel.setMessageData(message.getMessageData());
        chatMessageParcel.setSenderId(message.getSenderId());
        chatMessageParcel.setTimeCreated(message.getTimeCreated());
        chatMessageParcel.setServerTime(message.getServerTime());
        chatMessageParcel.setRoomId(message.getRoomId());
        chatMessageParcel.setReceiverId(message.getReceiverId());
        chatMessageParcel.setParticipants(message.getParticipants());
        chatMessageParcel.setMimeType(message.getMimeType());
        chatMessageParcel.setLocalPath(message.getLocalPath());
        chatMessageParcel.setMessageStatus(message.getMessageStatus());
        return chatMessageParcel;
    }

    // Delivers the intent through the app-local broadcast manager.
    private void sendLocalBroadcast(Intent intent) {
        // Every outgoing broadcast goes through here. LocalBroadcastManager delivers only to
        // receivers in this app process, and getInstance needs the context that init stored.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
