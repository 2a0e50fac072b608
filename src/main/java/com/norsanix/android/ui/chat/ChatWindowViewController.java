/*
 * Controls one peer-to-peer chat window. It keeps the in-memory message list that MessageAdapter
 * shows, turns user actions from the view into intents sent through IChatIntentSender, and applies
 * local broadcasts from the chat service back onto that list. Outgoing text and files are added at
 * once with SENDING status and keyed by their creation time; later success, failure and download
 * broadcasts find them again through a probe message. History arrives in pages that are merged,
 * sorted and anchored so the visible row stays in place. Audio messages share one MediaPlayer,
 * whose position is kept per message as a percentage and refreshed by a one-second timer task. The
 * lifecycle steps rely on fields set by earlier ones: onCreate, then attachWindowView, onStart,
 * onResume, onPause, onStop and onDestroy.
 */
package com.norsanix.android.ui.chat;

import static com.norsanix.Utilities.ChatConstants.ChatMessageStatus.RECIEVED;
import static com.norsanix.Utilities.ChatConstants.ChatMessageStatus.SENT;
import static com.norsanix.Utilities.ChatConstants.ChatMessageType.FILE;
import static com.norsanix.Utilities.ChatConstants.ChatMessageType.MESSAGE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.ChatConstants.ChatMessageStatus;
import com.norsanix.Utilities.ChatConstants.ChatMessageType;
import com.norsanix.Utilities.ChatConstants.ChatOnlineStatus;
import com.norsanix.Utilities.ChatConstants.MessageType;
import com.norsanix.Utilities.ChatConstants.OnlineStatusType;
import com.norsanix.Utilities.FileUtils;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.MainExecutor;
import com.norsanix.android.parcels.chat.ChatMessageParcel;
import com.norsanix.android.parcels.chat.OngoingDownloadParcel;
import com.norsanix.android.parcels.chat.UserStatusParcel;
import com.norsanix.android.platform.AppStartIndication;
import com.norsanix.android.ui.chat.Message.Builder;
import com.norsanix.android.ui.chat.Message.MessageTimeComparator;
import com.norsanix.android.ui.session.SessionChatMessageSendEvent;
import com.norsanix.android.ui.session.SessionNotifyHistoryFetch;
import com.norsanix.android.ui.session.SessionNotifyNewMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Work on the player and adapter happens in callbacks, handler posts and broadcast delivery. The
 * Timer thread behind progressTask only forwards its work through MainExecutor.executeInMainThread
 * and never touches the player or adapter itself.
 */
public class ChatWindowViewController implements
        IChatAdapterCallbacks,
        IChatViewCallback,
        IChatWindowViewControllerLifecycle {

    private static final String TAG =
            ChatWindowViewController.class.getSimpleName();

    private final IChatViewControllerCallback viewCallback;
    /**
     * Both ids are compared with equals against values boxed from bundle longs, so a missing
     * bundle key is compared as 0.
     */
    private final Long peerUserId;
    private final Long currentUserId;
    private final IChatIntentSender intentSender;

    /**
     * Size of messages after the last change. handleHistoryMessages treats 0 as the first load,
     * which scrolls to the end or to the first unread message. Any larger value marks a page load
     * that must keep the visible row in place.
     */
    private long previousMessageCount = 0;

    /**
     * Paging reference whose timestamp requestHistoryMessages sends to fetch older pages. It
     * starts as a default-built message, and requestHistoryMessages sends nothing while its
     * timeCreated equals 0, so paging only starts after handleHistoryMessages has set it.
     */
    private Message lastMessage = new Builder().build();
    /**
     * Number of messages asked for per history request unless newMessageCount is larger;
     * handleHistoryMessages also compares a received page against it to spot a full page.
     */
    private int pageSize = 15;
    private Context context;

    private MessageAdapter messageAdapter;

    /**
     * Index last restored by handleHistoryMessages after a page load; it is only read there.
     */
    private int scrollPosition = 0;

    /**
     * Filled with actions in onCreate and used to register chatReceiver in onStart.
     */
    private IntentFilter intentFilter = new IntentFilter();

    /**
     * Whether the chat service is known to run. While false, send and file intents and
     * first-message notices wait in pendingIntents. It becomes true from AppStartIndication in
     * onStart or on NOTIFY_SERVICE_STARTED.
     */
    private boolean isServiceStarted = false;

    /**
     * message counters reported to analytics
     */
    private int sentMessageCount = 0;
    private int receivedMessageCount = 0;

    private final IChatAnalyticsEventCallBack analyticsCallback;

    /**
     * Unread count given by the creator. It widens history requests beyond pageSize so all unread
     * messages come in one page and picks the first scroll target. It is zeroed after that first
     * load.
     */
    private int newMessageCount;

    /**
     * Intents held back until NOTIFY_SERVICE_STARTED; they are then sent in order and the list is
     * cleared.
     */
    private List<Intent> pendingIntents = new ArrayList<>();

    /**
     * Peer's availability, which decides the send_no_mail flag of NOTIFY_FIRST_MESSAGE. The
     * ONLINE_STATUS_CHANGE handler calls equals on it, so it must be non-null by then.
     */
    private ChatOnlineStatus onlineStatus;

    /**
     * Last teaching status reported for the peer, set by STATUS_MESSAGE_CHANGE and
     * RECEIVE_LIST_USERS_STATUS.
     */
    private OnlineStatusType onlineStatusType = OnlineStatusType.NONE;

    /**
     * True until the next outgoing text or file, which then also sends NOTIFY_FIRST_MESSAGE. It is
     * set again in onCreate and whenever the peer's online status changes.
     */
    private boolean isFirstMessage = true;

    /**
     * The list the adapter displays; each change to it is followed by notifyDataSetChanged.
     * onCreate may replace it from saved state, which is why attachWindowView builds the adapter
     * afterwards.
     */
    private ArrayList<Message> messages = new ArrayList<>();



    /**
     * Only stores its arguments and prepares objects that need no lifecycle; the timer, audio
     * manager and player listeners are set up in onCreate. resetProgressTask runs first, so
     * progressTask is never null when later code cancels it. The extension set lets insertMessage
     * treat a file as an image when it lacks an image mime type. Each extension appears in both
     * cases because the set lookup is case-sensitive.
     */
    public ChatWindowViewController(final Context context,
                                    final Long currentUserId,
                                    final Long peerUserId,
                                    final ChatOnlineStatus onlineStatus,
                                    final int newMessageCount,
                                    final IChatViewControllerCallback viewCallback,
                                    final IChatIntentSender intentSender,
                                    final IChatAnalyticsEventCallBack analyticsCallback) {
        resetProgressTask();
        this.context = context;
        this.currentUserId = currentUserId;
        this.peerUserId = peerUserId;
        this.newMessageCount = newMessageCount;
        this.onlineStatus = onlineStatus;
        this.viewCallback = viewCallback;
        this.intentSender = intentSender;
        this.analyticsCallback = analyticsCallback;
        mediaPlayer = new MediaPlayer();
        imageExtensions.add(".png");
        imageExtensions.add(".PNG");
        imageExtensions.add(".jpg");
        imageExtensions.add(".JPG");
        imageExtensions.add(".jpeg");
        imageExtensions.add(".JPEG");
        imageExtensions.add(".gif");
        imageExtensions.add(".GIF");
    }

    @Override
    public void onCreate(final Bundle inState) {
        Log.d(TAG, "onCreate");
        isFirstMessage = true;
        final IntentFilter intentFilter = this.intentFilter;
        intentFilter.addAction("com.norsanix.chat.action.INCOMING_MESSAGE");
        intentFilter.addAction("com.norsanix.chat.action.RECEIVE_STOP_TYPING");
        intentFilter.addAction("com.norsanix.chat.action.RECEIVE_TYPING");
        intentFilter.addAction("com.norsanix.chat.action.NOTIFY_HISTORY_MESSAGES");
        intentFilter.addAction("com.norsanix.chat.action.FILE_URL_RECEIVED");
        intentFilter.addAction("com.norsanix.chat.action.SEND_MESSAGE_REQUEST_FAILED");
        intentFilter.addAction("com.norsanix.chat.action.SEND_MESSAGE_SUCCESS");
        intentFilter.addAction("com.norsanix.chat.action.NOTIFY_NETWORK_ERROR");
        intentFilter.addAction("com.norsanix.action.NOTIFY_SERVICE_STARTED");
        intentFilter.addAction("com.norsanix.chat.action.ONLINE_STATUS_CHANGE");
        intentFilter.addAction("com.norsanix.authentication.action.NOTIFY_GET_USER_SETTINGS");
        intentFilter.addAction("com.norsanix.chat.action.NOTIFY_DOWNLOAD_FILE_SUCCESS");
        intentFilter.addAction("com.norsanix.chat.action.NOTIFY_DOWNLOAD_FILE_FAILURE");
        intentFilter.addAction("com.norsanix.chat.action.NOTIFY_DOWNLOAD_FILE_PROGRESS");
        intentFilter.addAction("com.norsanix.chat.action.NOTIFY_CURRENT_DOWNLOADING_FILES");
        intentFilter.addAction("com.norsanix.chat.action.STATUS_MESSAGE_CHANGE");
        intentFilter.addAction("com.norsanix.chat.action.RECEIVE_LIST_USERS_STATUS");
        // eventBus must be set before any send or broadcast path posts events.
        this.eventBus = EventBusImpl.getInstance();
        // Restores the list and the audio message in play from onSaveState. getParcelableArrayList
        // returns null when the key is absent, and attachWindowView turns that null into an empty
        // list.
        if (inState != null) {
            messages = inState.getParcelableArrayList("savedMessageList");
            currentMessage = inState.getParcelable("message");
        }
        // A new Timer for each onCreate; onDestroy cancels it, after which it accepts no more
        // tasks.
        this.progressTimer = new Timer();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // When a clip ends, stopPlayback puts the message back to not played at position 0.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                mediaPlayer.stop();
                stopPlayback();
            }
        });
        handler = new Handler();
        // Playback starts in two steps: prepareAsync in onPlayButtonClick leads here, where the
        // player seeks to the saved percentage, and the seek completion listener then starts it. A
        // clip paused at 25 percent of 180000 ms therefore resumes at 45000 ms.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                MainExecutor.getInstance().executeInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onPrepared: " + currentMessage.getAudioSeekPosition());
                        mediaPlayer.seekTo(percentToPosition(currentMessage.getAudioSeekPosition(), mediaPlayer.getDuration()));
                    }
                });
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(final MediaPlayer mp) {
                // Starting here rather than in onPrepared means playback begins only after the
                // seek lands. progressTask is cancelled and replaced because a cancelled or
                // already scheduled TimerTask cannot be scheduled again; the new one fires at once
                // and then every progressIntervalMs.
                MainExecutor.getInstance().executeInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onSeekCompleted: " + currentMessage.getAudioSeekPosition());
                        mediaPlayer.start();
                        messageAdapter.notifyDataSetChanged();
                        progressTask.cancel();
                        resetProgressTask();
                        progressTimer.schedule(progressTask, 0, progressIntervalMs);
                    }
                });
            }
        });
    }

    /**
     * Full stop: gives up audio focus and resets the player to idle so a new data source can be
     * set. It also stops progress ticks and clears the message's position and played flag.
     * currentMessage must be non-null here.
     */
    private void stopPlayback() {
        audioManager.abandonAudioFocus(audioFocusListener);
        mediaPlayer.reset();
        progressTask.cancel();
        currentMessage.setAudioSeekPosition(0);
        currentMessage.setPlayed(false);
        messageAdapter.notifyDataSetChanged();

    }

    /**
     * Builds the adapter over the messages list and wires the view to this controller. It must run
     * after onCreate, which may replace messages, and before anything uses messageAdapter or
     * chatWindowView, including broadcasts after onStart.
     */
    @Override
    public void attachWindowView(ChatWindowView view) {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messageAdapter = new MessageAdapter(context, messages, this);
        chatWindowView = view;
        chatWindowView.setAdapter(messageAdapter);
        chatWindowView.setCallback(this);
    }

    @Override
    public void onViewCreated() {
        Log.d(TAG, "onViewCreated");
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        isActive = true;
        // Registered here and unregistered only in onStop, so broadcasts are handled through
        // onResume and onPause.
        LocalBroadcastManager.getInstance(context).registerReceiver(chatReceiver, intentFilter);
        // Reads the global start flag so intents go out directly when the service already runs;
        // otherwise they wait for NOTIFY_SERVICE_STARTED.
        isServiceStarted = AppStartIndication.isNorsanixServiceStarted;
        if (isServiceStarted) {
            sendIntent(new Intent("com.norsanix.chat.action.CONNECT_CHAT_CHANNEL"));
            requestOnlineAvailability();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Each resume asks for user settings, clears the peer's unread counter, asks for
        // persistent availability and requests the newest page.
        sendIntent(new Intent("com.norsanix.authentication.action.GET_USER_SETTINGS"));
        Intent intent = new Intent("com.norsanix.chat.action.CLEAR_NEW_MESSAGES_COUNT");
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", peerUserId);
        intent.putExtras(bundle);
        sendIntent(intent);

        // Same request as requestOnlineAvailability, built inline.
        intent = new Intent("com.norsanix.chat.action.GET_ONLINE_AVAILABILITY");
        bundle = new Bundle();
        bundle.putLongArray("user_ids", new long[]{peerUserId});
        bundle.putBoolean("is_availability_persistent", true);
        intent.putExtras(bundle);
        sendIntent(intent);
        requestLatestHistory();
        // With nothing to show, the loading state stays until handleHistoryMessages or
        // NOTIFY_NETWORK_ERROR changes it.
        if (messages.isEmpty()) {
            setListVisible(false);
            setLoadingVisible(true);
            setNoMoreHistory(false);
        }
        // Posted once, since lastChatTimeUpdater does not repost itself. onPause removes it and
        // sends the update at once.
        handler.postDelayed(lastChatTimeUpdater, TimeUnit.HOURS.toMillis(2));
    }

    /**
     * Maps to the view's showLoading; setNoMoreHistory maps to the view's setLoadingVisible
     * instead.
     */
    private void setLoadingVisible(boolean flag) {
        chatWindowView.showLoading(flag);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // Cancels the pending two-hour update and sends it now. When this runs before onStop, as
        // in the usual lifecycle order, the counters that onStop zeroes are still set.
        handler.removeCallbacks(lastChatTimeUpdater);
        updateLastChatTime();
    }

    private void updateLastChatTime() {
        // Sends the timeCreated of the last list entry under messageId. It does so only when the
        // list is non-empty and at least one message was sent or received since the last onStop,
        // so a window opened only to read sends nothing.
        if (messages.size() > 0) {
            if (sentMessageCount > 0 || receivedMessageCount > 0) {
                final Long newLastChatTime = messages.get(messages.size() - 1).getTimeCreated();

                Intent intent = new Intent("com.norsanix.chat.action.UPDATE_USER_LAST_CHAT_TIME");
                Bundle bundle = new Bundle();
                bundle.putLong("user_id", peerUserId);
                bundle.putLong("messageId", newLastChatTime);
                intent.putExtras(bundle);
                sendIntent(intent);
            }
        }
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        isActive = false;
        // Broadcasts arriving after this call are not applied by this controller.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(chatReceiver);
        // Counters are reported once per onStart/onStop cycle and then zeroed, so a later
        // cycle does not report them again.
        if (sentMessageCount > 0) {
            analyticsCallback.trackEvent(sentMessageCount, "MESSAGES_SENT", Long.toString(peerUserId));
        }

        if (receivedMessageCount > 0) {
            analyticsCallback.trackEvent(receivedMessageCount, "MESSAGES_RECEIVED", Long.toString(peerUserId));
        }
        sentMessageCount = 0;
        receivedMessageCount = 0;
    }

    @Override
    public void onSaveState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        // Written under the keys that onCreate reads back.
        outState.putParcelableArrayList("savedMessageList", messages);
        outState.putParcelable("message", currentMessage);
    }

    @Override
    public void onMessageReceived(Message message) {
        // Appends without a duplicate check and keeps previousMessageCount in step, so the next
        // history page counts as a page load rather than a first load.
        messages.add(message);
        previousMessageCount = messages.size();
        messageAdapter.notifyDataSetChanged();
        scrollToLatest();
    }

    @Override
    public void onBackPressed() {
        chatWindowView.hideKeyboard();
    }

    @Override
    public void onFileAttached(File file) {
        String mimeType = FileUtils.getMimeType(file);
        String fileName = file.getName();

        // Wall-clock time is the message key: it becomes timeCreated of the local entry and
        // messageId in SEND_FILE_IN_CHAT, so later broadcasts can find the entry.
        Long currentMessageId = System.currentTimeMillis();

        // The local entry carries the absolute path as both text and extra, so the file shows
        // before the upload completes.
        final Message message = addLocalFile(file.getAbsolutePath(), true,
                currentMessageId, currentUserId, ChatMessageType.FILE, mimeType);

        eventBus.postOnMainThread(new SessionChatMessageSendEvent(message));

        Intent intent = new Intent("com.norsanix.chat.action.SEND_FILE_IN_CHAT");
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", peerUserId);
        bundle.putString("mime_type", mimeType);
        bundle.putString("file", file.getAbsolutePath());
        bundle.putString("file_name", fileName);
        bundle.putLong("messageId", currentMessageId);
        intent.putExtras(bundle);
        if (isServiceStarted) {
            intentSender.sendFileIntent(intent);
        } else {
            pendingIntents.add(intent);
        }

        // For files the first-message notice carries a null text.
        if (isFirstMessage) {
            isFirstMessage = false;
            intent = new Intent("com.norsanix.chat.action.NOTIFY_FIRST_MESSAGE");
            bundle = new Bundle();
            bundle.putLong("user_id", peerUserId);
            bundle.putString("message", null);
            if (ChatOnlineStatus.ONLINE.equals(onlineStatus)) {
                bundle.putBoolean("send_no_mail", true);
            } else {
                bundle.putBoolean("send_no_mail", false);
            }
            intent.putExtras(bundle);
            if (isServiceStarted) {
                sendIntent(intent);
            } else {
                pendingIntents.add(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        audioManager.abandonAudioFocus(audioFocusListener);
        if (currentMessage != null) {
            currentMessage.setPlayed(false);
            currentMessage.setAudioSeekPosition(0);
        }

        progressTask.cancel();
        progressTimer.cancel();
        mediaPlayer.release();
    }

    @Override
    public void attachContext(Context context) {
        this.context = context;
    }

    @Override
    public void onAttachClicked() {
        viewCallback.onAttachClicked();
    }

    @Override
    public void onSendClicked(String message) {
        // A send during the initial loading state reveals the list, so the new message is visible.
        if(chatWindowView.isLoadingVisible()) {
            setListVisible(true);
            setLoadingVisible(false);
            setNoMoreHistory(false);
        }
        // Same keying as in onFileAttached: SEND_MESSAGE_SUCCESS or SEND_MESSAGE_REQUEST_FAILED
        // find the SENDING entry by this creation time.
        final Long currentMessageId = System.currentTimeMillis();
        final Message chatMessage = addLocalMessage(message, true, currentMessageId, currentUserId, ChatMessageType.MESSAGE);
        eventBus.postOnMainThread(new SessionChatMessageSendEvent(chatMessage));
        previousMessageCount = messages.size();

        Intent intent = new Intent("com.norsanix.chat.action.SEND_MESSAGE");
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", peerUserId);
        bundle.putString("message", message);
        bundle.putLong("messageId", currentMessageId);
        intent.putExtras(bundle);
        if (isServiceStarted) {
            intentSender.sendTextIntent(intent);
        } else {
            pendingIntents.add(intent);
        }

        // send_no_mail is true only while the peer is ONLINE.
        if (isFirstMessage) {
            isFirstMessage = false;
            intent = new Intent("com.norsanix.chat.action.NOTIFY_FIRST_MESSAGE");
            bundle = new Bundle();
            bundle.putLong("user_id", peerUserId);
            bundle.putString("message", message);
            if (ChatOnlineStatus.ONLINE.equals(onlineStatus)) {
                bundle.putBoolean("send_no_mail", true);
            } else {
                bundle.putBoolean("send_no_mail", false);
            }
            intent.putExtras(bundle);
            if (isServiceStarted) {
                sendIntent(intent);
            } else {
                pendingIntents.add(intent);
            }
        }
    }

    @Override
    public void onTypingStarted() {
        Intent intent = new Intent("com.norsanix.chat.action.SEND_TYPING");
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", peerUserId);
        intent.putExtras(bundle);
        sendIntent(intent);
    }

    @Override
    public void onTypingStopped() {
        Intent intent = new Intent("com.norsanix.chat.action.SEND_STOP_TYPING");
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", peerUserId);
        intent.putExtras(bundle);
        sendIntent(intent);
    }

    @Override
    public void onScrolledToTop() {
        // Reaching the top asks for the page older than lastMessage.
        requestHistoryMessages();
    }

    @Override
    public void onCameraClicked() {
        viewCallback.onCameraClicked();
    }

    /**
     * Extension lookup for insertMessage, filled in the constructor.
     */
    private final HashSet<String> imageExtensions = new HashSet<>();

    /**
     * Static, so one flag is shared by all instances. It is true from onStart until onStop.
     */
    public static boolean isActive = false;

    /**
     * Obtained in onCreate. Focus is requested on each play and given up on pause, stop and
     * destroy.
     */
    private AudioManager audioManager;

    private ChatWindowView chatWindowView;

    /**
     * Period of progressTask in ms, so the shown position moves in one-second steps.
     */
    private final int progressIntervalMs = 1000;

    /**
     * Lives from onCreate to onDestroy, while progressTask is replaced each time playback
     * restarts.
     */
    private Timer progressTimer;

    private TimerTask progressTask;

    private MediaPlayer mediaPlayer;

    /**
     * The audio message bound to mediaPlayer. Its played flag and percent position change as
     * playback moves, the adapter is refreshed after each change, and onSaveState stores it.
     */
    private Message currentMessage;

    /**
     * Created in onCreate on that thread's looper; it only runs lastChatTimeUpdater.
     */
    private Handler handler;

    private IEventBus eventBus;

    private Runnable lastChatTimeUpdater = new Runnable() {
        @Override
        public void run() {
            updateLastChatTime();
        }
    };

    /**
     * Only full and transient focus loss pause playback, and only while the current message is
     * marked played; ducking and gains just log. Regaining focus does not restart playback.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.i(TAG, "AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.i(TAG, "AUDIOFOCUS_LOSS");
                    if (currentMessage != null && currentMessage.isPlayed()) {
                        pausePlayback();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    if (currentMessage != null && currentMessage.isPlayed()) {
                        pausePlayback();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
            }
        }
    };

    /**
     * Dispatches on the action. LocalBroadcastManager delivers on the main thread, so the handlers
     * change messages and the adapter directly.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.d(TAG, "onReceive: " + intent.getAction());
                if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.RECEIVE_TYPING")) {
                    Bundle bundle = intent.getExtras();
                    // getLong gives 0 for a missing key, so such an id is compared as 0.
                    Long id = bundle.getLong("user_id");
                    if (peerUserId.equals(id)) {
                        viewCallback.onTypingStarted();
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.INCOMING_MESSAGE")) {
                    handleIncomingMessage(intent.getExtras());
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.RECEIVE_STOP_TYPING")) {
                    Bundle bundle = intent.getExtras();
                    Long id = bundle.getLong("user_id");
                    if (peerUserId.equals(id)) {
                        viewCallback.onTypingStopped();
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.NOTIFY_HISTORY_MESSAGES")) {
                    Bundle bundle = intent.getExtras();
                    handleHistoryMessages(bundle);
                    // Posted after the page has been merged into the list.
                    eventBus.postOnMainThread(new SessionNotifyHistoryFetch());
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.FILE_URL_RECEIVED")) {
                    handleFileUrlReceived(intent.getExtras());
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.SEND_MESSAGE_REQUEST_FAILED")) {
                    // The probe built from time, sender, receiver and type is looked up with
                    // indexOf, which goes through Message.equals. A result for an entry not in the
                    // list is dropped.
                    Bundle bundle = intent.getExtras();
                    final Long receiverId = bundle.getLong("user_id");
                    final Long senderId = bundle.getLong("sender_id");
                    final Long timeCreated = bundle.getLong("messageId");
                    ChatMessageType chatMessageType = ChatMessageType.valueOf(bundle.getString("message_type"));
                    final Message target = new Builder().withTimeCreated(timeCreated).withSenderId(senderId).withReceiverId(receiverId).withChatMessageType(chatMessageType).build();
                    final int pos = messages.indexOf(target);
                    if (pos != -1) {
                        final Message oldMessage = messages.get(pos);
                        oldMessage.setChatMessageStatus(ChatMessageStatus.SENDING_FAILED);
                        messageAdapter.notifyDataSetChanged();
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.SEND_MESSAGE_SUCCESS")) {
                    Bundle bundle = intent.getExtras();
                    final Long receiverId = bundle.getLong("user_id");
                    final Long senderId = bundle.getLong("sender_id");
                    final Long extra = bundle.getLong("messageId");
                    final String chatMessage = bundle.getString("message");
                    ChatMessageType chatMessageType = ChatMessageType.valueOf(bundle.getString("message_type"));
                    final Message target = new Builder().withTimeCreated(extra).withSenderId(senderId).withReceiverId(receiverId).withChatMessageType(chatMessageType).build();
                    final int pos = messages.indexOf(target);
                    if (pos != -1) {
                        ++sentMessageCount;
                        Message oldMessage = messages.get(pos);
                        oldMessage.setChatMessageStatus(ChatMessageStatus.SENT);
                        oldMessage.setMessage(chatMessage);
                        messageAdapter.notifyDataSetChanged();
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.NOTIFY_NETWORK_ERROR")) {
                    // Only shown when there is nothing to display; while messages exist this
                    // broadcast changes nothing.
                    if (messages.isEmpty()) {
                        setListVisible(false);
                        setLoadingVisible(false);
                        chatWindowView.setLoadingText("Network Error!");
                        setNoMoreHistory(true);
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.action.NOTIFY_SERVICE_STARTED")) {
                    // Handled once: the guard keeps a repeated broadcast from reconnecting and
                    // resending. Queued intents all go out through sendIntent, not through
                    // sendTextIntent or sendFileIntent.
                    if (!isServiceStarted) {
                        isServiceStarted = true;
                        Intent i = new Intent("com.norsanix.chat.action.CONNECT_CHAT_CHANNEL");
                        sendIntent(i);
                        requestOnlineAvailability();
                        for (final Intent pendingIntent : pendingIntents) {
                            sendIntent(pendingIntent);
                        }
                        pendingIntents.clear();
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.ONLINE_STATUS_CHANGE")) {
                    Bundle bundle = intent.getExtras();
                    Long id = bundle.getLong("user_id");
                    ChatOnlineStatus status = ChatOnlineStatus.valueOf(bundle.getString("user_availability"));
                    // A real change resets isFirstMessage, so the next send is announced again
                    // with a send_no_mail flag that matches the new status.
                    if (peerUserId.equals(id) && !onlineStatus.equals(status)) {
                        isFirstMessage = true;
                        onlineStatus = status;
                        viewCallback.onChatOnlineStatusChanged(onlineStatus);
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.STATUS_MESSAGE_CHANGE")) {
                    Bundle bundle = intent.getExtras();
                    Long id = bundle.getLong("user_id");
                    // is_available_to_teach carries an OnlineStatusType name.
                    OnlineStatusType status = OnlineStatusType.valueOf(bundle.getString("is_available_to_teach"));
                    if (peerUserId.equals(id)) {
                        onlineStatusType = status;
                        viewCallback.onOnlineStatusTypeChanged(onlineStatusType);
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.RECEIVE_LIST_USERS_STATUS")) {
                    Bundle extras = intent.getExtras();
                    ArrayList<UserStatusParcel> list =
                            extras.getParcelableArrayList("list_user_status");
                    // Uses the first entry for the peer. A null field leaves the current value and
                    // skips its callback.
                    for (UserStatusParcel u : list) {
                        if (peerUserId.equals(u.getUserId())) {
                            String statusType = u.getOnlineStatusType();
                            if (statusType != null) {
                                onlineStatusType = OnlineStatusType.valueOf(statusType);
                                viewCallback.onOnlineStatusTypeChanged(onlineStatusType);
                            }
                            if (u.getOnlineStatus() != null) {
                                onlineStatus = ChatOnlineStatus.valueOf(u.getOnlineStatus());
                                viewCallback.onChatOnlineStatusChanged(onlineStatus);
                            }
                            break;
                        }
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.authentication.action.NOTIFY_GET_USER_SETTINGS")) {
                    // The auto-download flag from user settings switches the adapter's Glide
                    // cache.
                    boolean isGlidenabled = intent.getBooleanExtra("is_auto_download_enabled", false);
                    messageAdapter.setGlideCacheEnabled(isGlidenabled);
                    messageAdapter.notifyDataSetChanged();
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.NOTIFY_DOWNLOAD_FILE_FAILURE")) {
                    Bundle extras = intent.getExtras();
                    final Long receiverId = extras.getLong("user_id");
                    final Long senderId = extras.getLong("sender_id");
                    final Long timeCreated = extras.getLong("messageId");
                    ChatMessageType chatMessageType = ChatMessageType.valueOf(extras.getString("message_type"));
                    final Message target = new Builder().withTimeCreated(timeCreated).withSenderId(senderId)
                            .withReceiverId(receiverId).withChatMessageType(chatMessageType).build();
                    final int pos = messages.indexOf(target);
                    // On failure the entry also loses the target path, as after a cancel; success
                    // keeps the path set by onDownloadClick.
                    if (pos != -1) {
                        final Message oldMessage = messages.get(pos);
                        oldMessage.setDownloading(false);
                        oldMessage.setAttemptCount(0);
                        oldMessage.setExtra(null);
                        messageAdapter.notifyDataSetChanged();
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.NOTIFY_DOWNLOAD_FILE_SUCCESS")) {
                    Bundle extras = intent.getExtras();
                    final Long receiverId = extras.getLong("user_id");
                    final Long senderId = extras.getLong("sender_id");
                    final Long timeCreated = extras.getLong("messageId");
                    ChatMessageType chatMessageType = ChatMessageType.valueOf(extras.getString("message_type"));
                    final Message target = new Builder().withTimeCreated(timeCreated).withSenderId(senderId)
                            .withReceiverId(receiverId).withChatMessageType(chatMessageType).build();
                    final int pos = messages.indexOf(target);
                    if (pos != -1) {
                        final Message oldMessage = messages.get(pos);
                        oldMessage.setDownloading(false);
                        oldMessage.setAttemptCount(0);
                        messageAdapter.notifyDataSetChanged();
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.NOTIFY_DOWNLOAD_FILE_PROGRESS")) {
                    Bundle extras = intent.getExtras();
                    final Long receiverId = extras.getLong("user_id");
                    final Long senderId = extras.getLong("sender_id");
                    final Long timeCreated = extras.getLong("messageId");
                    ChatMessageType chatMessageType = ChatMessageType.valueOf(extras.getString("message_type"));
                    // Progress travels under the endIndex key and is stored in the attempt count
                    // field.
                    int startIndex = extras.getInt("endIndex");
                    final Message target = new Builder().withTimeCreated(timeCreated).withSenderId(senderId)
                            .withReceiverId(receiverId).withChatMessageType(chatMessageType).build();
                    final int pos = messages.indexOf(target);
                    if (pos != -1) {
                        messages.get(pos).setAttemptCount(startIndex);
                        messageAdapter.notifyDataSetChanged();
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.NOTIFY_CURRENT_DOWNLOADING_FILES")) {
                    Bundle extras = intent.getExtras();
                    final ArrayList<OngoingDownloadParcel> ongoingDownloadParcels = extras
                            .getParcelableArrayList("savedMessageList");
                    // The service reports downloads still running, and restoreDownloads marks the
                    // matching entries.
                    restoreDownloads(ongoingDownloadParcels);
                }
            }
        }
    };

    /**
     * Marks each listed download's entry as downloading, with its progress and local path, and
     * skips downloads whose entry is not in the list. The adapter is refreshed once at the end,
     * and only if something matched.
     */
    private void restoreDownloads(
            final List<OngoingDownloadParcel> ongoingDownloadParcels) {
        boolean isRefreshAdapter = false;
        for (final OngoingDownloadParcel parcel : ongoingDownloadParcels) {
            final Message target =
                    new Builder().withTimeCreated(parcel.getTimeCreated())
                            .withSenderId(parcel.getSenderId())
                            .withReceiverId(parcel.getReceiverId())
                            .withChatMessageType(parcel.getChatMessageType())
                            .build();
            final int pos = messages.indexOf(target);
            if (pos != -1) {
                final Message oldMessage = messages.get(pos);
                oldMessage.setDownloading(true);
                oldMessage.setAttemptCount(parcel.getProgress());
                oldMessage.setExtra(parcel.getLocalPath());
                isRefreshAdapter = true;
            }
        }
        if (isRefreshAdapter) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Merges one history page for this peer into messages while keeping the reader's place; pages
     * for other users are ignored. The page's first element is kept as firstMessage, one candidate
     * anchor for the final scroll.
     */
    private void handleHistoryMessages(final Bundle bundle) {
        final Long id = bundle.getLong("user_id");
        if (peerUserId.equals(id)) {
            setNoMoreHistory(false);
            setLoadingVisible(false);
            setListVisible(true);
            int numberOfNewMessages = 0;
            int pos;
            View view;
            Message oldMessageToPos = null;
            final List<ChatMessageParcel> messageList = bundle.getParcelableArrayList("chat_history_user_detail");
            if (messageList != null && !messageList.isEmpty()) {
                final Message firstMessage = toMessage(true, messageList.get(0));
                Log.d(TAG, "Received message list size: " + messageList.size());
                final int firstVisibleItem = chatWindowView.getFirstVisiblePosition();
                Log.d(TAG, "getFirstVisiblePosition index: " + firstVisibleItem);
                // A list that has shrunk below the recorded count resets the adapter and the
                // count. After an earlier load, the first visible message becomes the anchor
                // instead, and the adapter is reset first when the view reports a position outside
                // the list.
                if (messages.size() < previousMessageCount) {
                    previousMessageCount = messages.size();
                    chatWindowView.setAdapter(messageAdapter);
                } else if (previousMessageCount > 0) {
                    if (firstVisibleItem >= messages.size() || firstVisibleItem <= -1) {
                        Log.d(TAG, "getFirstVisiblePosition index: " + firstVisibleItem + " resetting adapter");
                        chatWindowView.setAdapter(messageAdapter);
                        pos = chatWindowView.getFirstVisiblePosition();
                        oldMessageToPos = messages.get(pos);
                    } else {
                        oldMessageToPos = messages.get(firstVisibleItem);
                    }
                }
                // Pixel offset of the top row, reused when restoring the selection so the rows do
                // not jump; it is 0 when there is no row view.
                view = chatWindowView.getMessageAt(0);
                int top = 0;
                if (view == null) {
                    top = 0;
                } else {
                    top = view.getTop();
                }
                // Walking the page backwards while inserting at numberOfNewMessages puts new
                // entries in front of existing ones: page [a, b, c] makes the list start c, b, a.
                // The sort below then orders them. Known messages are updated in place and do not
                // advance the index.
                for (int i = messageList.size() - 1; i >= 0; --i) {
                    final ChatMessageParcel chatMessageParcel = messageList.get(i);
                    if (chatMessageParcel.getSenderId().equals(currentUserId)) {
                        if (insertMessage(toMessage(true, chatMessageParcel), numberOfNewMessages)) {
                            ++numberOfNewMessages;
                        }
                    } else {
                        if (insertMessage(toMessage(false, chatMessageParcel), numberOfNewMessages)) {
                            ++numberOfNewMessages;
                        }
                    }
                }
                if (numberOfNewMessages > 0) {
                    Log.d(TAG, "number of new messages added " + numberOfNewMessages);
                    // A full page made only of new messages is handled here. If its first element
                    // is newer than the current reference, that element becomes lastMessage and
                    // everything sorting before it is removed. Newer means a later server time, or
                    // a later creation time when server time is 0. In all other cases lastMessage
                    // becomes the first element after sorting, the point requestHistoryMessages
                    // pages back from.
                    if (messageList.size() == pageSize && numberOfNewMessages == pageSize) {
                        final ChatMessageParcel chatMessage = messageList.get(0);
                        long currentLatestTimestamp;
                        if (chatMessage.getServerTime().equals(0L)) {
                            currentLatestTimestamp = chatMessage.getTimeCreated();
                        } else {
                            currentLatestTimestamp = chatMessage.getServerTime();
                        }
                        long prevLatestTimeStamp;
                        if (lastMessage.getServerTime().equals(0L)) {
                            prevLatestTimeStamp = lastMessage.getTimeCreated();
                        } else {
                            prevLatestTimeStamp = lastMessage.getServerTime();
                        }
                        Log.d(TAG, "prev latest Timestamp " + prevLatestTimeStamp);
                        Log.d(TAG, "current latest Timestamp " + currentLatestTimestamp);
                        if (prevLatestTimeStamp < currentLatestTimestamp && prevLatestTimeStamp != 0) {
                            if (chatMessage.getSenderId().equals(currentUserId)) {
                                lastMessage = toMessage(true, chatMessage);
                            } else {
                                lastMessage = toMessage(false, chatMessage);
                            }
                            Collections.sort(messages, new MessageTimeComparator());
                            // indexOf gives -1 when the element is absent, and the loop then
                            // removes nothing.
                            pos = messages.indexOf(lastMessage);
                            // drop the messages that sort before the new reference message
                            for (int i = 0; i < pos; ++i) {
                                messages.remove(0);
                            }
                        } else {
                            Collections.sort(messages, new MessageTimeComparator());
                            lastMessage = messages.get(0);
                        }
                    } else {
                        Collections.sort(messages, new MessageTimeComparator());
                        lastMessage = messages.get(0);
                    }
                }
                // First load: scroll to the last message, or to the first unread one when there
                // are unread messages. With 15 loaded and newMessageCount 4, that is position 11.
                // newMessageCount is then zeroed and onMessagesRead is called.
                if (previousMessageCount == 0L && numberOfNewMessages > 0) {
                    messageAdapter.notifyDataSetChanged();
                    if (newMessageCount == 0) {
                        Log.d(TAG, "setSelection: " + (messages.size() - 1));
                        chatWindowView.setSelectionFromTopDelayed(messages.size() - 1, top);
                    } else {
                        Log.d(TAG, "setSelection: with newMessageCount" + (messageAdapter.getCount() - newMessageCount));
                        pos = messageAdapter.getCount() - newMessageCount;
                        chatWindowView.setSelectionFromTopDelayed(pos, top);
                        newMessageCount = 0;
                        viewCallback.onMessagesRead();
                    }
                } else if (numberOfNewMessages > 0) {
                    messageAdapter.notifyDataSetChanged();
                    Log.d(TAG, "oldMessageToPos timeCreated: " + oldMessageToPos.getTimeCreated());
                    Log.d(TAG, "newMessageToPos timeCreated: " + firstMessage.getTimeCreated());
                    if (oldMessageToPos.getTimeCreated() > firstMessage.getTimeCreated()){
                        scrollPosition = messages.indexOf(oldMessageToPos);
                    } else {
                        scrollPosition = messages.indexOf(firstMessage);
                    }
                    Log.d(TAG, "scrollPosition: " + scrollPosition);
                    chatWindowView.setSelectionFromTop(scrollPosition, top);
                }
                Log.d(TAG, "total number of messages: " + messages.size());
                // Recorded so that the next page is compared against this size.
                previousMessageCount = messages.size();
            }

        }
    }

    /**
     * Routes by ids. A user_id equal to the peer adds a received message with isRight false and
     * counts it. A user_id equal to the current user, with the peer as sender, adds it with
     * isRight true as SENT. Any other user_id updates that user's record and posts an IM
     * notification; a user_id equal to the current user with another sender is dropped. In the
     * first two cases user_id fills the senderId slot of addMessageWithStatus and sender_id its
     * receiverId slot.
     */
    private void handleIncomingMessage(Bundle bundle) {
        final Long senderId = bundle.getLong("sender_id");
        final Long id = bundle.getLong("user_id");
        final String message = bundle.getString("message");
        final long timeCreated = bundle.getLong("messageId");
        final long serverTime = bundle.getLong("server_time");
        final String roomId = bundle.getString("roomId");
        if (peerUserId.equals(id)) {
            // An arriving message also ends the peer's typing indicator.
            viewCallback.onTypingStopped();
            addMessageWithStatus(message, false, timeCreated, id, senderId,
                    roomId, MESSAGE, RECIEVED, serverTime, null, null);
            ++receivedMessageCount;
            previousMessageCount = messages.size();
            eventBus.postOnMainThread(new SessionNotifyNewMessage());
        } else if (currentUserId.equals(id) && peerUserId.equals(senderId)) {
            addMessageWithStatus(message, true, timeCreated, id, senderId,
                    roomId, MESSAGE, SENT, serverTime, null, null);
            previousMessageCount = messages.size();
            eventBus.postOnMainThread(new SessionNotifyNewMessage());
        } else if (!currentUserId.equals(id)){
            String senderName = bundle.getString("user_name");
            final Long serverTS = bundle.getLong("server_time");
            // The user record update carries the server time under the messageId key.
            addUpdateUserDb(id, serverTS, senderName);
            sendImNotification(id, serverTS, senderName,
                    message, timeCreated, MESSAGE);
        }
    }

    /**
     * Same routing as handleIncomingMessage for files: the URL becomes the message text, and
     * file_name is passed in the extra slot.
     */
    private void handleFileUrlReceived(final Bundle bundle) {
        final Long senderId = bundle.getLong("sender_id");
        final Long id = bundle.getLong("user_id");
        final String fileUrl = bundle.getString("file_url");
        final long timeCreated = bundle.getLong("messageId");
        final String roomId = bundle.getString("roomId");
        final long serverTime = bundle.getLong("server_time");
        final String mimeType = bundle.getString("mime_type");
        final String fileName = bundle.getString("file_name");

        if (peerUserId.equals(id)) {
            viewCallback.onTypingStopped();
            addMessageWithStatus(fileUrl, false, timeCreated,
                    id, senderId, roomId, FILE, RECIEVED, serverTime, mimeType, fileName);
            ++receivedMessageCount;
            previousMessageCount = messages.size();
            eventBus.postOnMainThread(new SessionNotifyNewMessage());
        } else if (currentUserId.equals(id) && peerUserId.equals(senderId)) {
            addMessageWithStatus(fileUrl, true, timeCreated,
                    id, senderId, roomId, FILE, SENT, serverTime, mimeType, fileName);
            previousMessageCount = messages.size();
            eventBus.postOnMainThread(new SessionNotifyNewMessage());
        } else if (!currentUserId.equals(id)){
            String senderName = bundle.getString("user_name");
            final Long serverTs = bundle.getLong("server_time");
            addUpdateUserDb(id, serverTs, senderName);
            sendImNotification(id, serverTs, senderName,
                    fileUrl, timeCreated, FILE);
        }
    }

    /**
     * Adds a history message at pos when no equal entry exists and returns true. Otherwise it
     * updates the stored entry's server time, status and local path and returns false, so
     * handleHistoryMessages counts only real additions.
     */
    private boolean insertMessage(Message message, int pos) {
        boolean isInserted = false;
        final int index = messages.indexOf(message);
        String msg = message.getMessage();
        if (index == -1) {
            // A new file entry without a local path gets one from the last path segment, with %20
            // turned into _: a/b/my%20photo.jpg gives my_photo.jpg with extension .jpg. Images go
            // to the image directory, audio to the audio directory, and anything else keeps no
            // path. A name without a dot leaves ext null, and the set lookup is then false.
            if (message.getExtra() == null && FILE.equals(message.getChatMessageType())) {
                final String imageName = msg.substring(msg.lastIndexOf('/') + 1, msg.length()).replaceAll("%20", "_");
                final int extPos = imageName.lastIndexOf(".");
                String ext = null;
                if (extPos != -1) {
                    ext = imageName.substring(extPos);
                }
                if (message.getMimeType() != null && message.getMimeType().startsWith("image") ||
                        imageExtensions.contains(ext)) {
                    message.setExtra(AppUtils.getImageFilePath().getAbsolutePath() + File.separator + imageName);
                } else if (message.getMimeType() != null && message.getMimeType().contains("audio")) {
                    message.setExtra(AppUtils.getAudioFilePath().getAbsolutePath() + File.separator + imageName);
                }
            }
            // Appends when pos equals the size and inserts otherwise; either way new entries keep
            // their walk order.
            if (messages.size() == pos) {
                messages.add(message);
            } else {
                messages.add(pos, message);
            }
            isInserted = true;
        } else {
            Message prev = messages.get(index);
            prev.setServerTime(message.getServerTime());
            prev.setChatMessageStatus(message.getChatMessageStatus());
            // For a known entry, use the incoming path when that file exists and keep the stored
            // path when that one exists. Failing both, the message text is used as the path if it
            // is not an http(s) URL and the file exists; otherwise a path is derived from the mime
            // type alone.
            if (AppUtils.isLocalFileExists(message.getExtra())) {
                prev.setExtra(message.getExtra());
            } else if (AppUtils.isLocalFileExists(prev.getExtra()) == false) {
                if (isRemoteUrl(msg) && AppUtils.isLocalFileExists(msg)) {
                    prev.setExtra(msg);
                } else {
                    final String imageName = msg.substring(msg.lastIndexOf('/') + 1, msg.length()).replaceAll("%20", "_");
                    if (message.getMimeType() != null && message.getMimeType().startsWith("image")) {
                        prev.setExtra(AppUtils.getImageFilePath().getAbsolutePath() + File.separator + imageName);
                    } else if (message.getMimeType() != null && message.getMimeType().contains("audio")) {
                        prev.setExtra(AppUtils.getAudioFilePath().getAbsolutePath() + File.separator + imageName);
                    }
                }
            }
        }
        return isInserted;
    }

    /**
     * Builds a display message from a history parcel. isRight comes from the caller, which passes
     * true for the current user's messages. The parcel's local path becomes the extra, and the
     * enum fields are parsed by name with valueOf.
     */
    private Message toMessage(boolean isRight, ChatMessageParcel parcel) {
        return new Builder().withIsRight(isRight)
                .withChatMessageType(ChatMessageType.valueOf(parcel.getChatMessageType()))
                .withMessageType(MessageType.valueOf(parcel.getMessageType()))
                .withSenderId(parcel.getSenderId())
                .withReceiverId(parcel.getReceiverId())
                .withRoomId(parcel.getRoomId())
                .withTimeCreated(parcel.getTimeCreated())
                .withServerTime(parcel.getServerTime())
                .withMessage(parcel.getMessageData())
                .withChatMessageStatus(ChatMessageStatus.valueOf(parcel.getMessageStatus()))
                .withMimeType(parcel.getMimeType()).withExtra(parcel.getLocalPath())
                .build();
    }

    // true for a non-null path that is not an http(s) URL
    private boolean isRemoteUrl(String msg) {
        return msg != null && !msg.startsWith("http://") && !msg.startsWith("https://");
    }

    private void sendImNotification(Long id, Long serverTS, String senderName,
                                    String message, long timeCreated, ChatMessageType chatMessageType) {
        // Carries the message type by name so the receiver can tell text from files.
        Intent intent = new Intent("com.norsanix.chat.action.SEND_IM_NOTIFICATION");
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", id);
        bundle.putString("user_name", senderName);
        bundle.putLong("server_time", serverTS);
        bundle.putString("message", message);
        bundle.putLong("messageId", timeCreated);
        bundle.putString("message_type", chatMessageType.toString());
        intent.putExtras(bundle);
        sendIntent(intent);
    }

    private void addUpdateUserDb(Long id, Long serverTime, String senderName) {
        Intent intent = new Intent("com.norsanix.chat.action.ADD_UPDATE_USER_DB");
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", id);
        bundle.putString("user_name", senderName);
        bundle.putLong("messageId", serverTime);
        intent.putExtras(bundle);
        sendIntent(intent);
    }

    private void sendIntent(Intent intent) {
        // Plain route through the intent sender; text, file and history requests use its dedicated
        // methods in the paths above.
        this.intentSender.sendIntent(intent);
    }

    private Message addLocalMessage(final String message, final boolean isRight,
                            final long timeCreated, final Long senderId, final ChatMessageType chatMessageType) {

        // Outgoing text starts in SENDING status, addressed to the peer, and is appended and
        // scrolled to.
        final Message chatMessage = new Builder()
                .withTimeCreated(timeCreated)
                .withSenderId(senderId)
                .withReceiverId(peerUserId)
                .withChatMessageType(chatMessageType)
                .withMessageType(MessageType.P2P)
                .withMessage(message)
                .withIsRight(isRight)
                .withChatMessageStatus(ChatMessageStatus.SENDING)
                .build();

        messages.add(chatMessage);
        messageAdapter.notifyDataSetChanged();
        scrollToLatest();
        return chatMessage;
    }

    private Message addLocalFile(final String message, final boolean isRight,
                                 final long timeCreated, final Long senderId,
                                 final ChatMessageType chatMessageType, final String mimeType) {
        // Unlike addLocalMessage, this entry also holds the local path as extra and the mime type.
        final Message chatMessage = new Builder()
                .withTimeCreated(timeCreated)
                .withSenderId(senderId)
                .withReceiverId(peerUserId)
                .withChatMessageType(chatMessageType)
                .withMessage(message)
                .withIsRight(isRight)
                .withChatMessageStatus(ChatMessageStatus.SENDING)
                .withMessageType(MessageType.P2P)
                .withExtra(message)
                .withMimeType(mimeType)
                .build();
        messages.add(chatMessage);
        Log.d(TAG, "addFile: mAdapter" + messageAdapter);
        messageAdapter.notifyDataSetChanged();
        scrollToLatest();
        return chatMessage;
    }

    private void addMessageWithStatus(String message, boolean isRight,
            long timeCreated, Long senderId, Long receiverId, String roomId,
            ChatMessageType chatMessageType,
            ChatMessageStatus chatMessageStatus, Long serverTime, String mimeType, String extra) {
        // Appends a live incoming entry in its final status, with no duplicate check.
        final Message chatMessage = new Builder()
                .withTimeCreated(timeCreated)
                .withSenderId(senderId)
                .withServerTime(serverTime)
                .withRoomId(roomId)
                .withChatMessageType(chatMessageType)
                .withReceiverId(receiverId)
                .withMessageType(MessageType.P2P)
                .withMessage(message)
                .withIsRight(isRight)
                .withChatMessageStatus(chatMessageStatus)
                .withMimeType(mimeType)
                .withExtra(extra)
                .build();
        messages.add(chatMessage);
        messageAdapter.notifyDataSetChanged();
        scrollToLatest();
    }

    private void scrollToLatest() {
        // Called after each append so the newest row is selected.
        chatWindowView.setListViewSelection(messageAdapter.getCount() - 1);
    }

    private void setListVisible(boolean flag) {
        chatWindowView.setListVisible(flag);
    }
    private void setNoMoreHistory(boolean flag) {
        chatWindowView.setLoadingVisible(flag);
    }

    private void requestOnlineAvailability() {
        // is_availability_persistent is set here, as in onResume.
        final long[] availableUserIds = new long[]{peerUserId};
        Intent intent = new Intent("com.norsanix.chat.action.GET_ONLINE_AVAILABILITY");
        Bundle bundle = new Bundle();
        bundle.putLongArray("user_ids", availableUserIds);
        bundle.putBoolean("is_availability_persistent", true);
        intent.putExtras(bundle);
        sendIntent(intent);
    }

    private void requestHistoryMessages() {
        // Asks for the page older than lastMessage, using its server time or, when that is 0, its
        // creation time. Nothing is sent while the list is empty or lastMessage is still the
        // default. endIndex is the larger of newMessageCount and pageSize: 40 unread gives 40, 3
        // unread gives 15.
        if (!messages.isEmpty() && !lastMessage.getTimeCreated().equals(0L)) {
            Intent intent = new Intent("com.norsanix.chat.action.GET_HISTORY_MESSAGES");
            Bundle bundle = new Bundle();
            bundle.putLong("user_id", peerUserId);
            bundle.putLong("message_timestamp",
                    lastMessage.getServerTime().equals(0L) ? lastMessage.getTimeCreated() : lastMessage.getServerTime());
            if (newMessageCount > pageSize) {
                bundle.putLong("endIndex", newMessageCount);
            } else {
                bundle.putLong("endIndex", pageSize);
            }
            intent.putExtras(bundle);
            intentSender.sendHistoryIntent(intent);
        }
    }

    private void requestLatestHistory() {
        // Asks for the newest messages starting at index 0, sized the same way as
        // requestHistoryMessages; it runs on each onResume.
        final Intent intent = new Intent("com.norsanix.chat.action.GET_LATEST_HISTORY_MESSAGES");
        final Bundle bundle = new Bundle();
        bundle.putLong("user_id", peerUserId);
        bundle.putLong("startIndex", 0);
        if (newMessageCount > pageSize) {
            bundle.putLong("endIndex", newMessageCount);
        } else {
            bundle.putLong("endIndex", pageSize);
        }
        intent.putExtras(bundle);
        intentSender.sendHistoryIntent(intent);
    }

    private void resetProgressTask() {
        // A fresh task is needed because a cancelled or already scheduled TimerTask cannot be
        // scheduled again. Each tick runs on the Timer thread and only forwards to the main
        // thread, where the percent position is refreshed while the player plays. The catch covers
        // ticks that reach the player in a state where isPlaying is not allowed, such as after
        // release.
        progressTask = new TimerTask() {
            @Override
            public void run() {
                MainExecutor.getInstance().executeInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mediaPlayer.isPlaying()) {
                                currentMessage.setAudioSeekPosition(calculatePercent(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration()));
                                messageAdapter.notifyDataSetChanged();
                            }
                        } catch (IllegalStateException e) {
                            Log.w(TAG, e.getMessage());
                        }
                    }
                });
            }
        };
    }

    @Override
    public void onPlayButtonClick(Message message) {
        Log.d(TAG, "onPlayButtonClick: " + message.toString());
        // Switching to another message first stops and resets the player and clears the old
        // message's played flag. For the same message no reset is needed here, because
        // pausePlayback and stopPlayback already reset the player.
        if (currentMessage == null) {
            currentMessage = message;
        } else if (!currentMessage.equals(message)) {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            currentMessage.setPlayed(false);
            currentMessage = message;
        }

        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // The source is the downloaded file when it exists, otherwise the message text as a
            // URL; a failing setDataSource ends in stopPlayback.
            if (AppUtils.isLocalFileExists(message.getExtra())) {
                mediaPlayer.setDataSource(message.getExtra());
            } else {
                mediaPlayer.setDataSource(message.getMessage());
            }
        } catch (IOException e) {
            Log.w(TAG, e.getMessage());
            stopPlayback();
            return;
        }
        currentMessage.setPlayed(true);
        messageAdapter.notifyDataSetChanged();
        // Leads to onPrepared and then onSeekComplete, which start playback at the saved percent.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPauseButtonClick(Message message) {
        // The message argument is not read; the current message is paused and keeps its position.
        pausePlayback();
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    @Override
    public void onSeekStart(Message message) {
        Log.d(TAG, "onSeekStart: " + message.toString());
        if (message.equals(currentMessage)) {
            // Stops progress ticks while the user drags, so they do not overwrite the dragged
            // position.
            progressTask.cancel();
        }
    }

    @Override
    public void onSeekStop(Message message) {
        Log.d(TAG, "onSeekStop: " + message.toString());
        if (message.equals(currentMessage)) {
            Log.d(TAG, "onSeekStop current: " + currentMessage.toString());
            // For a playing current message, seeks to the dragged percent, and onSeekComplete
            // restarts playback and ticks. For any other message the percent stays on the message
            // until onPrepared applies it on play.
            if (currentMessage.isPlayed()) {
                mediaPlayer.seekTo(percentToPosition(currentMessage.getAudioSeekPosition(), mediaPlayer.getDuration()));
            }
        }
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSeekChanged(Message message, int seekPosition) {
        // Read back as a percentage by percentToPosition.
        message.setAudioSeekPosition(seekPosition);
    }

    @Override
    public void onDownloadClick(Message message) {
        Log.d(TAG, "onDownloadClick");
        Intent intent = new Intent("com.norsanix.chat.action.DOWNLOAD_FILE");
        intent.putExtra("message", message);
        //send filename
        final String fileName = message.getMessage().substring(message.getMessage().lastIndexOf('/') + 1,
                message.getMessage().length()).replaceAll("%20", "_");
        intent.putExtra("file_name", fileName);
        // The target directory is always the audio directory, whatever the file type.
        intent.putExtra("directory", AppUtils.getAudioFilePath().getAbsolutePath());
        sendIntent(intent);
        // The entry is marked downloading, with progress 0 and its future local path, before any
        // result broadcast arrives.
        message.setDownloading(true);
        message.setAttemptCount(0);
        message.setExtra(AppUtils.getAudioFilePath().getAbsolutePath() + File.separator + fileName);
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadCancel(Message message) {
        Log.d(TAG, "onDownloadCancel");
        Intent intent = new Intent("com.norsanix.chat.action.DOWNLOAD_CANCEL_FILE");
        intent.putExtra("message", message);
        sendIntent(intent);
        // Undoes what onDownloadClick set on the entry.
        message.setDownloading(false);
        message.setAttemptCount(0);
        message.setExtra(null);
        messageAdapter.notifyDataSetChanged();
    }

    private void pausePlayback() {
        // The position is saved as a percent before stop and reset, since reset leaves nothing to
        // read; the next play resumes there.
        currentMessage.setPlayed(false);
        currentMessage.setAudioSeekPosition(calculatePercent(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration()));
        mediaPlayer.stop();
        mediaPlayer.reset();
        progressTask.cancel();
        messageAdapter.notifyDataSetChanged();
    }

    private int calculatePercent(int currentPosition, int duration) {
        Double percent = 0.0;
        // 45000 ms of 180000 gives 25, truncated toward zero. A 0 position over a 0 duration gives
        // NaN, which intValue turns into 0.
        percent = (((double) currentPosition / duration) * 100);
        return percent.intValue();
    }

    private int percentToPosition(int percent, int duration) {
        // Inverse of calculatePercent: 25 percent of 180000 ms gives 45000. Truncating in both
        // directions can lose up to one percent of the clip.
        return (int) ((percent / 100.0) * duration);
    }

}
