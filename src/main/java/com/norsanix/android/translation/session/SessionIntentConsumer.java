/*
 * Routes session-related local broadcasts to the shared SessionTranslation singleton, mapping each
 * action string to one translation method. register stores the Context, initializes the
 * translation with it, builds an IntentFilter listing every action the receiver handles and
 * registers the receiver with LocalBroadcastManager. The receiver tests the incoming action
 * against an if-else chain and then a switch, and calls at most one translation method per intent.
 * unregister removes the same receiver and relies on the Context saved by an earlier register
 * call.
 */
package com.norsanix.android.translation.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.translation.IIntentConsumers;

public class SessionIntentConsumer implements IIntentConsumers {

    /**
     * Log tag taken from the class's simple name, so this consumer's log lines are labelled by
     * class.
     */
    private static final String TAG = SessionIntentConsumer.class.getSimpleName();
    /**
     * Created eagerly when the class loads; with the private constructor this is the only
     * instance, and getInstance always returns it.
     */
    private static SessionIntentConsumer instance = new SessionIntentConsumer();
    /**
     * Context saved by register and reused by unregister; it stays null until register has run.
     */
    private Context context;
    /**
     * Set in register before the receiver is registered, so it is already assigned when broadcasts
     * start arriving.
     */
    private ISessionTranslation translation;
    /**
     * Rebuilt on each register call; it must list every action the receiver dispatches, because
     * LocalBroadcastManager only delivers intents whose action appears in the filter.
     */
    private IntentFilter intentFilter;
    /**
     * Single receiver object shared by register and unregister; the same object that was
     * registered must be handed back to unregister it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored entirely; nothing is logged or dispatched.
            if (intent != null) {
                // The action is read once and compared with TextUtils.equals, which accepts null,
                // so an intent without an action falls through every branch of the chain below.
                String action = intent.getAction();

                Log.d(TAG, "receive intent: " + action);

                // Each branch compares the exact action string, including case and any whitespace,
                // against the strings added in register; the first match wins and the remaining
                // branches are skipped.
                if (TextUtils.equals(action, "com.norsanix.session.action.CONNECT_WHITEBOARD")) {
                    Log.d(TAG, "receive ACTION_CONNECT_WHITEBOARD");
                    translation.connectWhiteboard(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.SEND_WHITEBOARD_DATA")) {
                    Log.d(TAG, "receive ACTION_SEND_WHITEBOARD_DATA");
                    translation.sendWhiteboardData(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.GET_NEXT_COMPONENT")) {
                    Log.d(TAG, "receive ACTION_GET_NEXT_COMPONENT");
                    translation.getNextComponent(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.GET_UPCOMING_SESSIONS")) {
                    Log.d(TAG, "receive ACTION_GET_UPCOMING_SESSIONS");
                    translation.getUpcomingSessions(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.JOIN_SESSION")) {
                    Log.d(TAG, "receive ACTION_JOIN_SESSION");
                    translation.joinSession(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.END_SESSION")) {
                    Log.d(TAG, "receive ACTION_END_SESSION");
                    translation.endSession(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.GET_ALL_WHITEBOARD_DATA_FOR_SESSION")) {
                    Log.d(TAG, "receive ACTION_GET_ALL_WHITEBOARD_DATA_FOR_SESSION");
                    translation.getAllWhiteboardDataForSession(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.GET_HISTORY_WHITEBOARD_DATA_BY_INDEX")) {
                    Log.d(TAG, "receive ACTION_GET_HISTORY_WHITEBOARD_DATA_BY_INDEX");
                    translation.getHistoryWhiteboardDataByIndex(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.GET_LATEST_WHITEBOARD_DATA")) {
                    Log.d(TAG, "receive ACTION_GET_LATEST_WHITEBOARD_DATA");
                    translation.getLatestWhiteboardData(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.GET_TOTAL_BOARDS")) {
                    Log.d(TAG, "receive ACTION_GET_TOTAL_BOARDS");
                    translation.getTotalBoards(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.END_CALL")) {
                    Log.d(TAG, "receive ACTION_END_CALL");
                    translation.endCall(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.START_CALL")) {
                    Log.d(TAG, "receive ACTION_START_CALL");
                    translation.startCall(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.ACCEPT_CALL")) {
                    Log.d(TAG, "receive ACTION_ACCEPT_CALL");
                    translation.acceptCall(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.REJECT_CALL")) {
                    Log.d(TAG, "receive ACTION_REJECT_CALL");
                    translation.rejectCall(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.GET_LATEST_SESSION")) {
                    Log.d(TAG, "receive ACTION_GET_LATEST_SESSION");
                    translation.getLatestSession(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.DISCONNECT_WHITEBOARD")) {
                    Log.d(TAG, "receive DISCONNECT_WHITEBOARD");
                    // disconnectWhiteboard takes no argument, so extras on this broadcast are not
                    // passed on.
                    translation.disconnectWhiteboard();
                } else if (TextUtils.equals(action, "com.norsanix.session.action.GET_CALL_STATE")) {
                    Log.d(TAG, "receive ACTION_GET_CALL_STATE");
                    // getCallState is likewise called without the intent, so the request carries
                    // nothing to the translation beyond the action itself.
                    translation.getCallState();
                } else if (TextUtils.equals(action, "com.norsanix.session.action.GET_COORDINATES")) {
                    Log.d(TAG, "receive ACTION_GET_COORDINATES");
                    translation.getCoordinates(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.CLEANUP_DB")) {
                    Log.d(TAG, "receive ACTION_CLEANUP_DB");
                    translation.cleanupDb(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.FETCH_HISTORY_WHITEBOARD_DATA")) {
                    Log.d(TAG, "receive ACTION_FETCH_HISTORY_WHITEBOARD_DATA");
                    translation.fetchHistoryWhiteboardData(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.UPLOAD_IMAGE ")) {
                    Log.d(TAG, "receive ACTION_UPLOAD_IMAGE");
                    translation.uploadImage(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.UPLOAD_IMAGE_INIT ")) {
                    Log.d(TAG, "receive ACTION_UPLOAD_IMAGE_INIT");
                    translation.uploadImageInit(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.UPLOAD_IMAGE_CHANGE_STATE ")) {
                    Log.d(TAG, "receive ACTION_UPLOAD_IMAGE_CHANGE_STATE");
                    translation.uploadImageChangeState(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.UPLOAD_IMAGE_FETCH_URL ")) {
                    Log.d(TAG, "receive ACTION_UPLOAD_IMAGE_FETCH_URL");
                    translation.uploadImageFetchUrl(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.FOCUS_LEFT")) {
                    Log.d(TAG, "receive ACTION_FOCUS_LEFT");
                    translation.focusLeft(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.FOCUS_JOIN")) {
                    Log.d(TAG, "receive ACTION_FOCUS_JOIN");
                    translation.focusJoin(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.CONNECT_CS_CALL")) {
                    Log.d(TAG, "receive ACTION_CONNECT_CS_CALL");
                    translation.connectCsCall(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.SUBMIT_FEEDBACK_FROM_STUDENT")) {
                    Log.d(TAG, "receive ACTION_SUBMIT_FEEDBACK_FROM_STUDENT");
                    translation.submitFeedbackFromStudent(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.SUBMIT_FEEDBACK_FROM_TEACHER")) {
                    Log.d(TAG, "receive ACTION_SUBMIT_FEEDBACK_FROM_TEACHER");
                    translation.submitFeedbackFromTeacher(intent);
                } else if (TextUtils.equals(action, "com.norsanix.session.action.CLEAR_SESSION_NOTIFICATION")) {
                    Log.d(TAG, "receive ACTION_CLEAR_SESSION_NOTIFICATION");
                    translation.clearSessionNotification(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.session.action.MUTE_AUDIO")) {
                    translation.muteAudio(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.session.action.UNMUTE_AUDIO")) {
                    translation.unmuteAudio(intent);
                }
                // The switch runs after the if-else chain for every non-null intent; its four
                // actions match none of the branches above, so an intent still reaches at most one
                // translation method. Actions not listed here, including all those handled above,
                // leave the switch with no effect.
                switch (action) {
                    case "com.norsanix.session.action.ADD_SESSION_CONTACT_NUMBER":
                        translation.addSessionContactNumber(intent);
                        break;
                    case "com.norsanix.session.action.ACTION_GET_TEACHER_EXTENSION":
                        translation.getTeacherExtension(intent);
                        break;
                    // This string lacks the action segment the others use; the filter registers
                    // the same spelling, so senders must match it exactly.
                    case "com.norsanix.session.ACTION_GET_STUDENT_ACTIVE_NUMBER":
                        translation.getStudentActiveNumber(intent);
                        break;
                    case "com.norsanix.session.action.SEND_ACTIVE_NUMBER":
                        translation.sendActiveNumber(intent);
                        break;
                }

            }
        }
    };

    /**
     * Returns the eagerly created singleton; callers must still call register before any broadcast
     * can be received.
     */
    public static SessionIntentConsumer getInstance() {
        return instance;
    }

    /**
     * Private so the only instance is the one in the static field.
     */
    private SessionIntentConsumer() {
    }

    /**
     * Stores the Context, initializes the translation, then registers the receiver for every
     * listed action. The order matters because the receiver dereferences translation, which must
     * be set before registerReceiver makes delivery possible.
     */
    @Override
    public void register(Context context) {
        Log.d(TAG, "start");

        this.context = context;

        // Uses SessionTranslation's shared instance, so each call to register passes the new
        // Context to that same object's initialize.
        translation = SessionTranslation.getInstance();
        translation.initialize(context);

        // A fresh filter each time; the 36 actions added below correspond one to one with the
        // receiver's dispatch branches and switch cases.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.norsanix.session.action.CONNECT_WHITEBOARD");
        intentFilter.addAction("com.norsanix.session.action.SEND_WHITEBOARD_DATA");
        intentFilter.addAction("com.norsanix.session.action.GET_NEXT_COMPONENT");
        intentFilter.addAction("com.norsanix.session.action.GET_UPCOMING_SESSIONS");
        intentFilter.addAction("com.norsanix.session.action.JOIN_SESSION");
        intentFilter.addAction("com.norsanix.session.action.END_SESSION");
        intentFilter.addAction("com.norsanix.session.action.GET_ALL_WHITEBOARD_DATA_FOR_SESSION");
        intentFilter.addAction("com.norsanix.session.action.GET_HISTORY_WHITEBOARD_DATA_BY_INDEX");
        intentFilter.addAction("com.norsanix.session.action.GET_LATEST_WHITEBOARD_DATA");
        intentFilter.addAction("com.norsanix.session.action.GET_TOTAL_BOARDS");
        intentFilter.addAction("com.norsanix.session.action.END_CALL");
        intentFilter.addAction("com.norsanix.session.action.START_CALL");
        intentFilter.addAction("com.norsanix.session.action.ACCEPT_CALL");
        intentFilter.addAction("com.norsanix.session.action.REJECT_CALL");
        intentFilter.addAction("com.norsanix.session.action.GET_LATEST_SESSION");
        intentFilter.addAction("com.norsanix.session.action.DISCONNECT_WHITEBOARD");
        intentFilter.addAction("com.norsanix.session.action.GET_CALL_STATE");
        intentFilter.addAction("com.norsanix.session.action.GET_COORDINATES");
        intentFilter.addAction("com.norsanix.session.action.CLEANUP_DB");
        intentFilter.addAction("com.norsanix.session.action.FETCH_HISTORY_WHITEBOARD_DATA");
        intentFilter.addAction("com.norsanix.session.action.UPLOAD_IMAGE ");
        intentFilter.addAction("com.norsanix.session.action.UPLOAD_IMAGE_INIT ");
        intentFilter.addAction("com.norsanix.session.action.UPLOAD_IMAGE_CHANGE_STATE ");
        intentFilter.addAction("com.norsanix.session.action.UPLOAD_IMAGE_FETCH_URL ");
        intentFilter.addAction("com.norsanix.session.action.FOCUS_LEFT");
        intentFilter.addAction("com.norsanix.session.action.FOCUS_JOIN");
        intentFilter.addAction("com.norsanix.session.action.CONNECT_CS_CALL");
        intentFilter.addAction("com.norsanix.session.action.SUBMIT_FEEDBACK_FROM_STUDENT");
        intentFilter.addAction("com.norsanix.session.action.SUBMIT_FEEDBACK_FROM_TEACHER");
        intentFilter.addAction("com.norsanix.session.action.CLEAR_SESSION_NOTIFICATION");
        intentFilter.addAction("com.norsanix.session.action.ADD_SESSION_CONTACT_NUMBER");
        intentFilter.addAction("com.norsanix.session.action.ACTION_GET_TEACHER_EXTENSION");
        intentFilter.addAction("com.norsanix.session.ACTION_GET_STUDENT_ACTIVE_NUMBER");
        intentFilter.addAction("com.norsanix.session.action.MUTE_AUDIO");
        intentFilter.addAction("com.norsanix.session.action.UNMUTE_AUDIO");
        intentFilter.addAction("com.norsanix.session.action.SEND_ACTIVE_NUMBER");

        // Registered with LocalBroadcastManager rather than the Context itself, so only intents
        // sent through that manager inside this process are delivered; system and other-app
        // broadcasts never reach the receiver.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(receiver, intentFilter);
    }

    /**
     * Detaches the receiver from the manager obtained with the Context saved by register, so
     * register must have run first; afterwards no further actions are dispatched to the
     * translation.
     */
    @Override
    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
