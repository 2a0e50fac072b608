/*
 * Routes chat requests that arrive as local broadcasts to the chat translation layer, one handler
 * method per action string. A single eagerly built instance holds the context, the
 * IChatTranslation obtained from ChatTranslation, and the filter. register fills all three,
 * initialises the translation with the context, and only then subscribes the receiver through
 * LocalBroadcastManager. The receiver reads the action of each incoming Intent, picks the matching
 * method and passes the whole Intent on, so extras are parsed by the handler, not here. register
 * must run before any broadcast arrives and before unregister, because both the receiver and
 * unregister use fields it sets.
 */
package com.norsanix.android.translation.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.translation.IIntentConsumers;

/**
 * This Singleton class consumes {@link Intent} from intent producers.
 *
 * @see ChatIntentConsumer
 */
public class ChatIntentConsumer implements IIntentConsumers {
    private static final String TAG = ChatIntentConsumer.class.getSimpleName();

    /**
     * Context handed to register; unregister reuses it to reach the same LocalBroadcastManager the
     * receiver was registered on, so it stays null until register runs.
     */
    private Context context;
    /**
     * Target of every dispatch; it stays null until register sets it, which is why the receiver is
     * registered only after this assignment.
     */
    private IChatTranslation translation;
    /**
     * Built anew on each register call with the same actions the receiver routes; only broadcasts
     * whose action is listed here reach onReceive.
     */
    private IntentFilter intentFilter;
    /**
     * Created when the class loads; the constructor does nothing, so the instance carries no state
     * until register is called on it.
     */
    private static ChatIntentConsumer INSTANCE = new ChatIntentConsumer();

    /**
     * Broadcast receiver, consume each {@link Intent}.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // The action list here and the filter in register must change together: an action routed
        // here but missing from the filter never arrives, and one added to the filter but not here
        // is logged and then ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null Intent is skipped entirely: nothing is logged and no handler runs.
            if (intent != null) {
                Log.d(TAG, "receive intent: " + intent.getAction());

                // TextUtils.equals compares null-safely, so an Intent without an action matches no
                // branch and only the log line runs. The chain stops at the first match, so each
                // action calls exactly one handler with the unchanged Intent. Handlers that
                // declare IllegalArgumentException are not wrapped in a catch here, so such an
                // exception leaves onReceive.
                if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.SET_STATUS")) {
                    translation.setStatus(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.GET_ONLINE_AVAILABILITY")) {
                    translation.getOnlineAvailability(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.GET_STATUS")) {
                    translation.getStatus(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.SEND_FILE_IN_CHAT")) {
                    translation.sendFileInChat(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.SEND_MESSAGE")) {
                    translation.sendMessage(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.SEND_TYPING")) {
                    translation.sendTyping(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.SEND_STOP_TYPING")) {
                    translation.sendStopTyping(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.GET_HISTORY_USERS")) {
                    translation.getHistoryUsers(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.GET_USER_DETAIL")) {
                    translation.getUserDetail(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.CLEAR_NEW_MESSAGES_COUNT")) {
                    translation.clearNewMessagesCount(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.ADD_UPDATE_USER_DB")) {
                    translation.addUpdateUserDb(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.SEND_IM_NOTIFICATION")) {
                    translation.sendImNotification(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.GET_HISTORY_MESSAGES")) {
                    translation.getHistoryMessages(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.SEND_CONNECT_SOCKET")) {
                    translation.sendConnectSocket(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.SEND_DISCONNECT_SOCKET")) {
                    translation.sendDisconnectSocket(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.CONNECT_CHAT_CHANNEL")) {
                    translation.connectChatChannel(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.DISCONNECT_CHAT_CHANNEL")) {
                    translation.disconnectChatChannel(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.CANCEL_UPLOAD_FILE")) {
                    translation.cancelUploadFile(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.UPDATE_USER_LAST_CHAT_TIME")) {
                    translation.updateUserLastChatTime(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.GET_LAST_MESSAGE")) {
                    translation.getLastMessage(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.SOCKET_STATUS")) {
                    // Action and method names differ here: SOCKET_STATUS goes to getSocketStatus,
                    // so searching by method name will not find this action.
                    translation.getSocketStatus(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.CREATE_ROOM")) {
                    translation.createRoom(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.NOTIFY_FIRST_MESSAGE")) {
                    translation.notifyFirstMessage(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.GET_LATEST_HISTORY_MESSAGES")) {
                    translation.getLatestHistoryMessages(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.INCREASE_ENHANCEMENT_HELP_COUNT")) {
                    translation.increaseEnhancementHelpCount(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.GET_ENHANCEMENT_HELP_COUNT")) {
                    translation.getEnhancementHelpCount(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.INCREASE_DOODLE_HELP_COUNT")) {
                    translation.increaseDoodleHelpCount(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.GET_DOODLE_HELP_COUNT")) {
                    translation.getDoodleHelpCount(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.DOWNLOAD_FILE")) {
                    translation.downloadFile(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.DOWNLOAD_CANCEL_FILE")) {
                    // Likewise DOWNLOAD_CANCEL_FILE is routed to cancelDownloadFile; any other
                    // action ends the chain without a call.
                    translation.cancelDownloadFile(intent);
                }

            }
        }
    };

    /**
     * Gets the single instance of ChatIntentConsumer.
     *
     * @return single instance of ChatIntentConsumer
     */
    public static ChatIntentConsumer getInstance() {
        // Returns the instance created at class load; it is never replaced, so every caller shares
        // one context, translation and filter.
        return INSTANCE;
    }

    /**
     * Instantiates a new ChatIntentConsumer.
     */
    private ChatIntentConsumer() {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.norsanix.android.translation.IIntentConsumers#register(android
     * .content.Context)
     */
    @Override
    public void register(Context context) {
        Log.d(TAG, "start");
        // Stored for unregister, which must look up the same LocalBroadcastManager.
        this.context = context;
        // The translation is fetched and initialised before the receiver is registered, so no
        // broadcast can be dispatched to a handler that has not yet seen the context.
        this.translation = ChatTranslation.getInstance();
        this.translation.init(context);

        // The order of actions here differs from the dispatch chain but does not matter, since the
        // filter only tests membership. For example, GET_LATEST_HISTORY_MESSAGES is listed earlier
        // here than in onReceive yet routes the same way.
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction("com.norsanix.chat.action.SET_STATUS");
        this.intentFilter.addAction("com.norsanix.chat.action.GET_ONLINE_AVAILABILITY");
        this.intentFilter.addAction("com.norsanix.chat.action.GET_STATUS");
        this.intentFilter.addAction("com.norsanix.chat.action.SEND_FILE_IN_CHAT");
        this.intentFilter.addAction("com.norsanix.chat.action.SEND_MESSAGE");
        this.intentFilter.addAction("com.norsanix.chat.action.SEND_TYPING");
        this.intentFilter.addAction("com.norsanix.chat.action.SEND_STOP_TYPING");
        this.intentFilter.addAction("com.norsanix.chat.action.GET_HISTORY_USERS");
        this.intentFilter.addAction("com.norsanix.chat.action.GET_USER_DETAIL");
        this.intentFilter.addAction("com.norsanix.chat.action.CLEAR_NEW_MESSAGES_COUNT");
        this.intentFilter.addAction("com.norsanix.chat.action.ADD_UPDATE_USER_DB");
        this.intentFilter.addAction("com.norsanix.chat.action.SEND_IM_NOTIFICATION");
        this.intentFilter.addAction("com.norsanix.chat.action.GET_HISTORY_MESSAGES");
        this.intentFilter.addAction("com.norsanix.chat.action.GET_LATEST_HISTORY_MESSAGES");
        this.intentFilter.addAction("com.norsanix.chat.action.SEND_DISCONNECT_SOCKET");
        this.intentFilter.addAction("com.norsanix.chat.action.SEND_CONNECT_SOCKET");
        this.intentFilter.addAction("com.norsanix.chat.action.CONNECT_CHAT_CHANNEL");
        this.intentFilter.addAction("com.norsanix.chat.action.DISCONNECT_CHAT_CHANNEL");
        this.intentFilter.addAction("com.norsanix.chat.action.CANCEL_UPLOAD_FILE");
        this.intentFilter.addAction("com.norsanix.chat.action.UPDATE_USER_LAST_CHAT_TIME");
        this.intentFilter.addAction("com.norsanix.chat.action.GET_LAST_MESSAGE");
        this.intentFilter.addAction("com.norsanix.chat.action.SOCKET_STATUS");
        this.intentFilter.addAction("com.norsanix.chat.action.CREATE_ROOM");
        this.intentFilter.addAction("com.norsanix.chat.action.NOTIFY_FIRST_MESSAGE");
        this.intentFilter.addAction("com.norsanix.chat.action.INCREASE_ENHANCEMENT_HELP_COUNT");
        this.intentFilter.addAction("com.norsanix.chat.action.GET_ENHANCEMENT_HELP_COUNT");
        this.intentFilter.addAction("com.norsanix.chat.action.INCREASE_DOODLE_HELP_COUNT");
        this.intentFilter.addAction("com.norsanix.chat.action.GET_DOODLE_HELP_COUNT");
        this.intentFilter.addAction("com.norsanix.chat.action.DOWNLOAD_FILE");
        this.intentFilter.addAction("com.norsanix.chat.action.DOWNLOAD_CANCEL_FILE");

        // Registration comes last so that translation and context are set by the time onReceive
        // can run. LocalBroadcastManager delivers only broadcasts sent through itself within this
        // process, not system or other-app Intents.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.receiver, this.intentFilter);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.norsanix.android.translation.IIntentConsumers#unregister()
     */
    @Override
    public void unregister() {
        // Removes the receiver under every action of the filter at once; register must have run
        // first, since the manager is looked up from the context stored there.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.receiver);
    }
}
