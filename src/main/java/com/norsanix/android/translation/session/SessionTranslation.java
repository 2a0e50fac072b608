/*
 * Connects the Android UI layer to the session business manager. UI requests arrive as Intents.
 * Each request method moves onto the business executor thread, reads typed values from the Intent
 * extras and calls the matching ISessionManager method. Results travel the other way as event-bus
 * events, which the @Subscribe handlers turn into parcels and send as in-process local broadcasts.
 * Private converters map manager entities (WhiteboardData, Session, UserProfile) to and from their
 * parcels, including a semicolon-separated "x,y" text form for coordinates. initialize must run
 * before any request or event, because it registers the singleton on the bus and supplies the
 * Context and managers every other method uses.
 */
package com.norsanix.android.translation.session;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.fileupload.BucketUploadObject;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.notification.NotificationUtility;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.Utilities.threading.MainExecutor;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.profile.Phone;
import com.norsanix.android.parcels.session.AllWhiteboardDataParcel;
import com.norsanix.android.parcels.session.CoordinateParcel;
import com.norsanix.android.parcels.session.SessionFeedbackParcel;
import com.norsanix.android.parcels.session.SessionParcel;
import com.norsanix.android.parcels.session.StudentReportParcel;
import com.norsanix.android.parcels.session.TeacherFeedbackParcel;
import com.norsanix.android.parcels.session.WhiteboardParcel;
import com.norsanix.android.platform.SessionAlarmReceiver;
import com.norsanix.android.translation.BaseTranslation;
import com.norsanix.android.ui.chat.ChatMainActivity;
import com.norsanix.interfaces.business.ManagerFactory;
import com.norsanix.interfaces.business.authentication.IAuthenticationManager;
import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.session.ISessionManager;
import com.norsanix.interfaces.business.session.events.IAddInSessionContactNumberFailure;
import com.norsanix.interfaces.business.session.events.IAddInSessionContactNumberSuccess;
import com.norsanix.interfaces.business.session.events.ICallAcceptedByMe;
import com.norsanix.interfaces.business.session.events.ICallConflictRequestReceived;
import com.norsanix.interfaces.business.session.events.ICallConnectedEvent;
import com.norsanix.interfaces.business.session.events.ICallErrorEvent;
import com.norsanix.interfaces.business.session.events.ICallReconnectingEvent;
import com.norsanix.interfaces.business.session.events.ICallRequestReceived;
import com.norsanix.interfaces.business.session.events.IEndCallEvent;
import com.norsanix.interfaces.business.session.events.IGetAllWhiteboardDataBySession;
import com.norsanix.interfaces.business.session.events.IGetCoordinates;
import com.norsanix.interfaces.business.session.events.IGetLatestWhiteboardData;
import com.norsanix.interfaces.business.session.events.IGetStudentActiveNumberFailure;
import com.norsanix.interfaces.business.session.events.IGetStudentActiveNumberSuccess;
import com.norsanix.interfaces.business.session.events.IGetTeacherExtensionNumberFailure;
import com.norsanix.interfaces.business.session.events.IGetTeacherExtensionNumberSuccess;
import com.norsanix.interfaces.business.session.events.IGetTotalNumberOfBoards;
import com.norsanix.interfaces.business.session.events.IGetUpcomingSessionFailure;
import com.norsanix.interfaces.business.session.events.IGetUpcomingSessionSuccess;
import com.norsanix.interfaces.business.session.events.IGetWhiteBoardDataByIndex;
import com.norsanix.interfaces.business.session.events.IGotNewConnectionEvent;
import com.norsanix.interfaces.business.session.events.IImageUploadInitFailed;
import com.norsanix.interfaces.business.session.events.IImageUploadInitSuccess;
import com.norsanix.interfaces.business.session.events.IImageUploadInitialized;
import com.norsanix.interfaces.business.session.events.IImageUploadStateIndFailure;
import com.norsanix.interfaces.business.session.events.IImageUploadUrlFetchFailure;
import com.norsanix.interfaces.business.session.events.IImageUploadUrlFetchSuccess;
import com.norsanix.interfaces.business.session.events.IInstaLearnFailure;
import com.norsanix.interfaces.business.session.events.IJoinSessionFailureEvent;
import com.norsanix.interfaces.business.session.events.IJoinSessionSuccessEvent;
import com.norsanix.interfaces.business.session.events.ILatestSessionDetailFailure;
import com.norsanix.interfaces.business.session.events.ILatestSessionEvent;
import com.norsanix.interfaces.business.session.events.IOtherUserDisconnected;
import com.norsanix.interfaces.business.session.events.IOtherUserJoined;
import com.norsanix.interfaces.business.session.events.ISessionCSCallFailure;
import com.norsanix.interfaces.business.session.events.ISessionCSCallSuccess;
import com.norsanix.interfaces.business.session.events.ISessionEndNotification;
import com.norsanix.interfaces.business.session.events.ISessionEndWarningNotification;
import com.norsanix.interfaces.business.session.events.ISessionExpireEvent;
import com.norsanix.interfaces.business.session.events.ISessionFeedbackFromStudentFailure;
import com.norsanix.interfaces.business.session.events.ISessionFeedbackFromStudentSuccess;
import com.norsanix.interfaces.business.session.events.ISessionRatingAndStudentReportSubmitFailure;
import com.norsanix.interfaces.business.session.events.ISessionRatingAndStudentReportSubmitSuccess;
import com.norsanix.interfaces.business.session.events.ITeacherFeedbackSuccess;
import com.norsanix.interfaces.business.session.events.IUdpCallInitiated;
import com.norsanix.interfaces.business.session.events.IUserFocusJoin;
import com.norsanix.interfaces.business.session.events.IUserFocusLeft;
import com.norsanix.interfaces.business.session.events.IWhiteBoardHistoryDataFailure;
import com.norsanix.interfaces.business.session.events.IWhiteBoardHistoryDataFetchStart;
import com.norsanix.interfaces.business.session.events.IWhiteBoardHistoryDataSuccess;
import com.norsanix.interfaces.business.session.events.IWhiteboardConnected;
import com.norsanix.interfaces.business.session.events.IWhiteboardDisconnected;
import com.norsanix.interfaces.business.session.events.IWhiteboardImageUploadFailure;
import com.norsanix.interfaces.business.session.events.IWhiteboardImageUploadProgress;
import com.norsanix.interfaces.business.session.events.IWhiteboardImageUploadSuccess;
import com.norsanix.interfaces.business.session.events.UserPhone;
import com.norsanix.managers.session.entity.Session;
import com.norsanix.managers.session.entity.WhiteboardData;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A process-wide singleton that is both the ISessionTranslation entry point and an event-bus
 * subscriber. Its request methods are fire-and-forget: they return as soon as the work is queued,
 * and callers learn any result only through the broadcasts sent by the handlers further down.
 */
public class SessionTranslation extends BaseTranslation implements ISessionTranslation {
    private static final String logTag = SessionTranslation.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so getInstance can return it without locking. It does
     * nothing useful until initialize supplies the Context and managers.
     */
    private static SessionTranslation instance = new SessionTranslation();
    private final IEventBus eventBus;
    /**
     * The executor every request body is queued on, so manager calls and Intent parsing run on the
     * business thread rather than the caller's thread.
     */
    private final IBusinessExecutor businessExecutor;
    /**
     * Set only by initialize. sendBroadcast passes it to LocalBroadcastManager, so no broadcast
     * can be delivered until initialize has stored a Context.
     */
    private Context context;

    /**
     * Both looked up from ManagerFactory in initialize and null until then. Request bodies call
     * sessionManager, and the latest-session handler and createChatIntent call authManager, so
     * initialize must come first.
     */
    private ISessionManager sessionManager;
    private IAuthenticationManager authManager;

    /**
     * Private so that the eager static instance is the only one; the executor and bus come from
     * their own singletons rather than being injected.
     */
    private SessionTranslation() {
        this.eventBus = EventBusImpl.getInstance();
        this.businessExecutor = BusinessExecutor.getInstance();
    }

    public static SessionTranslation getInstance() {
        return SessionTranslation.instance;
    }

    @Override
    public void initialize(Context context) {
        Log.d(logTag, "init");
        eventBus.register(this);
        this.context = context;

        sessionManager = ManagerFactory.getSessionManager();
        authManager = ManagerFactory.getAuthenticationManager();
    }

    /**
     * Sets the pattern most request methods follow. The body runs on the business thread, and an
     * Intent with no extras is logged and dropped. session_id is read with Bundle.getLong, which
     * returns 0 when the key is absent, so the manager then receives 0 rather than null.
     */
    @Override
    public void connectWhiteboard(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "connectWhiteBoard");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                final Long sessionId = extras.getLong("session_id");
                sessionManager.connectWhiteBoard(sessionId);
            }
        });
    }

    /**
     * Converts a UI-side WhiteboardParcel into the manager's WhiteboardData before sending, the
     * reverse of the conversion the broadcast handlers apply.
     */
    @Override
    public void sendWhiteboardData(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                // whiteboard_data must be present. toWhiteboardData reads the parcel's fields
                // directly, parses mActionType with valueOf and calls toJsonString on both the
                // start and end points, so a missing parcel or point stops this runnable before
                // anything is sent.
                final WhiteboardParcel whiteboardParcel = extras.getParcelable("whiteboard_data");
                WhiteboardData whiteboardData = toWhiteboardData(whiteboardParcel);

                Log.d(logTag, "sendWhiteBoardData: " + whiteboardData.getTransactionId());
                sessionManager.sendWhiteBoardData(whiteboardData);

                // Sent only after sendWhiteBoardData has returned on this thread, so receivers
                // hear about the send once the manager call is done. This broadcast carries no
                // extras.
                sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_WHITEBOARD_DATA_RECEIVED"));
            }
        });
    }

    /**
     * Ignores the intent. It pulls one item synchronously from the manager and broadcasts it under
     * the same action and key that notifyWhiteboardData uses, so receivers handle a pulled item
     * exactly like a pushed one. A null result means nothing is broadcast.
     */
    @Override
    public void getNextComponent(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "getNextComponent");
                WhiteboardData whiteboardData = sessionManager.getNextComponent();
                if (whiteboardData != null) {
                    WhiteboardParcel whiteboardParcel = toWhiteboardParcel(whiteboardData);
                    Intent broadcast = new Intent("com.norsanix.session.action.NOTIFY_WHITEBOARD_DATA");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("whiteboard_data", whiteboardParcel);
                    broadcast.putExtras(bundle);
                    sendBroadcast(broadcast);
                }
            }
        });
    }

    @Override
    public void getUpcomingSessions(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "getUpcomingSessions");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                // With start_index 0 and end_index 9, the manager is asked for offset 0, limit 10.
                // If both keys are missing they read as 0, which gives offset 0, limit 1.
                final int startIndex = extras.getInt("start_index");
                final int endIndex = extras.getInt("end_index");
                // end_index is inclusive; the manager takes (offset, limit).
                sessionManager.getUpcomingSessions(startIndex, endIndex - startIndex + 1);
            }
        });
    }

    /**
     * Only queues the join. This method broadcasts no reply itself, so any outcome reaches the UI
     * through a bus event handled further down.
     */
    @Override
    public void joinSession(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "joinSession");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                // A missing session_id reads as 0, and that 0 is passed to the manager unchanged.
                final Long sessionId = extras.getLong("session_id");
                sessionManager.joinSession(sessionId);
            }
        });
    }

    @Override
    public void endSession(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "endSession");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                final Long sessionId = extras.getLong("session_id");
                sessionManager.endSession(sessionId);
            }
        });
    }

    /**
     * Only triggers the fetch. notifyAllWhiteboardDataBySession is the handler that broadcasts a
     * per-board map of whiteboard data back to the UI.
     */
    @Override
    public void getAllWhiteboardDataForSession(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "getAllWhiteBoardDataForSession");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                final Long sessionId = extras.getLong("session_id");
                sessionManager.getAllWhiteBoardDataForSession(sessionId);
            }
        });
    }

    @Override
    public void getHistoryWhiteboardDataByIndex(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "getHistoryWhiteBoardDataByIndex");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                final Long sessionId = extras.getLong("session_id");
                // board_index uses Bundle.getInt, which returns 0 when the key is absent, so a
                // missing index asks for board 0.
                final int boardIndex = extras.getInt("board_index");
                sessionManager.getHistoryWhiteBoardDataByIndex(sessionId, boardIndex);
            }
        });
    }

    @Override
    public void getLatestWhiteboardData(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "getLatestWhiteboardData");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                // Same extras as the history request above: session_id as a long and board_index
                // as an int, both defaulting to 0.
                final Long sessionId = extras.getLong("session_id");
                final int boardIndex = extras.getInt("board_index");
                sessionManager.getLatestWhiteboardData(sessionId, boardIndex);
            }
        });
    }

    @Override
    public void sendActiveNumber(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "sendActiveNumber");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                // contact_number comes from getString and is null if absent; it is passed to the
                // manager as is, with no check here.
                final Long sessionId = extras.getLong("session_id");
                final String number = extras.getString("contact_number");
                sessionManager.sendActiveNumber(sessionId, number);
            }
        });
    }

    @Override
    public void getTotalBoards(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "getTotalNumOfBoards");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                // The reply is broadcast by notifyTotalNumOfSessions, which reports both the board
                // list and the board indexes.
                final Long sessionId = extras.getLong("session_id");
                sessionManager.getTotalNumOfBoards(sessionId);
            }
        });
    }

    @Override
    public void endCall(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "endCall");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                final Long sessionId = extras.getLong("session_id");
                sessionManager.endCall(sessionId);
            }
        });
    }

    /**
     * The low-bandwidth flag travels under the call_state key. notifyCallError fills that same key
     * with false and getCallState fills it with a string, so a receiver must know which action it
     * is handling before reading it.
     */
    @Override
    public void startCall(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "startCall");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                final Long sessionId = extras.getLong("session_id");
                // getBoolean returns false when the key is absent, so a request without the flag
                // starts a normal-bandwidth call.
                final boolean isLowBandwidth = extras.getBoolean("call_state");
                sessionManager.startCall(sessionId, isLowBandwidth);
            }
        });
    }

    @Override
    public void acceptCall(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "acceptCall");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                final Long sessionId = extras.getLong("session_id");
                sessionManager.acceptCall(sessionId);
            }
        });
    }

    @Override
    public void rejectCall(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "rejectCall");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                final Long sessionId = extras.getLong("session_id");
                sessionManager.rejectCall(sessionId);
            }
        });
    }

    /**
     * Ignores the intent. notifyLatestSessionData handles the latest-session event; besides
     * broadcasting the session, it may schedule a reminder alarm or post a notification.
     */
    @Override
    public void getLatestSession(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "getLatestSession");
                sessionManager.getLatestSession();
            }
        });
    }

    /**
     * Takes no Intent and reads no extras; the manager call is the only work.
     */
    @Override
    public void disconnectWhiteboard() {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "disconnectWhiteboard");
                sessionManager.disconnectWhiteBoard();
            }
        });

    }

    /**
     * Reads the call state synchronously on the business thread. It broadcasts the enum's toString
     * text, because the extra is a String rather than the enum itself.
     */
    @Override
    public void getCallState() {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "getCallState");
                WhiteboardConstants.CallState callState = sessionManager.getCallState();
                Intent intent = new Intent("com.norsanix.session.action.NOTIFY_CALL_STATE");
                intent.putExtra("call_state", callState.toString());
                sendBroadcast(intent);
            }
        });

    }

    @Override
    public void getCoordinates(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "getCoordinates");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                final Long sessionId = extras.getLong("session_id");
                final String transactionId = extras.getString("transaction_id");
                // shape_type must match a ShapeType constant exactly. valueOf throws
                // IllegalArgumentException for any other text and NullPointerException when the
                // key is absent; either one stops this runnable before the manager call.
                final WhiteboardConstants.ShapeType shapeType = WhiteboardConstants.ShapeType.valueOf(extras.getString("shape_type"));
                // getBoolean gives false when is_undo is absent. The value is boxed into a Boolean
                // for the manager call, and notifyCoordinates later echoes the event's undo flag
                // back under the same key.
                final Boolean isUndo = extras.getBoolean("is_undo");

                sessionManager.getCoordinates(sessionId, transactionId, shapeType, isUndo);
            }
        });
    }

    /**
     * Ignores the intent; the cleanup runs entirely in the session manager on the business thread.
     */
    @Override
    public void cleanupDb(Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "cleanUpData");
                sessionManager.cleanUpData();
            }
        });
    }

    /**
     * Only starts the history fetch. The fetch-start, success and failure handlers below broadcast
     * its progress as separate actions with no payload.
     */
    @Override
    public void fetchHistoryWhiteboardData(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "fetchWhiteboardHistoryData");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                final Long sessionId = extras.getLong("session_id");
                sessionManager.fetchWhiteboardHistoryData(sessionId);
            }
        });
    }

    /**
     * The BucketUploadObject is read from the bucket_name key. notifyImageUploadInitSuccess puts
     * the upload object under that same key, so the parcel from the init-success broadcast can be
     * passed straight back here together with the local file_path.
     */
    @Override
    public void uploadImage(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "uploadImage");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                final String filePath = extras.getString("file_path");
                final String mimeType = extras.getString("mime_type");
                final BucketUploadObject bucketUploadObject = extras.getParcelable("bucket_name");
                sessionManager.uploadImage(filePath, mimeType, bucketUploadObject);
            }
        });
    }

    @Override
    public void uploadImageInit(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "sendUploadImageInit");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                // A missing file_size reads as 0. The manager receives the arguments in a
                // different order from the extras: mime type, unique name, then size.
                final Long fileSize = extras.getLong("file_size");
                final String mimeType = extras.getString("mime_type");
                final String uniqueFileName = extras.getString("unique_file_name");
                sessionManager.sendUploadImageInit(mimeType, uniqueFileName, fileSize);
            }
        });
    }

    @Override
    public void uploadImageChangeState(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "sendUploadImageStateIndication");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                // file_state must be the exact name of an ImageUploadState constant. Otherwise
                // valueOf throws before the indication is sent.
                final WhiteboardConstants.ImageUploadState state = WhiteboardConstants.ImageUploadState.valueOf(extras.getString("file_state"));
                final String uniqueFileName = extras.getString("unique_file_name");
                sessionManager.sendUploadImageStateIndication(state, uniqueFileName);
            }
        });
    }

    @Override
    public void uploadImageFetchUrl(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "fetchUploadedImageUrl");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                // file_expiration is read as an int and is 0 when absent. The fetched URL comes
                // back from notifyImageUploadUrlFetchSuccess under the file_path key, next to the
                // same unique_file_name.
                final int expiry = extras.getInt("file_expiration");
                final String uniqueFileName = extras.getString("unique_file_name");
                sessionManager.fetchUploadedImageUrl(expiry, uniqueFileName);
            }
        });
    }

    /**
     * Tells the manager this user's screen lost focus for the session. The matching other-side
     * notices arrive through notifyUserFocusLeft and notifyUserFocusJoin.
     */
    @Override
    public void focusLeft(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "sendUserNotOnScreen");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                final Long sessionId = extras.getLong("session_id");
                sessionManager.sendUserNotOnScreen(sessionId);
            }
        });
    }

    @Override
    public void focusJoin(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "sendUserOnScreen");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                final Long sessionId = extras.getLong("session_id");
                sessionManager.sendUserOnScreen(sessionId);
            }
        });
    }

    /**
     * Needs all three parcels. getParcelable returns null for a missing key, and the getters below
     * are called without a check, so a missing parcel stops the runnable. Depending on which
     * parcel is missing, this can happen after the first rating has already been sent.
     */
    @Override
    public void submitFeedbackFromStudent(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "submitFeedBack");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }
                final SessionFeedbackParcel sessionFeedbackParcel = extras.getParcelable("session_feedback");
                final TeacherFeedbackParcel teacherFeedbackParcel = extras.getParcelable("teacher_feedback");
                final SessionParcel sessionParcel = extras.getParcelable("session");

                // The user rating is sent first, then the session rating. Both use the participant
                // and session ids from the session parcel. Note that rateSession takes the comment
                // before the rating, while rateUser takes the rating first.
                sessionManager.rateUser(sessionParcel.getParticipantId(), sessionParcel.getSessionId(), teacherFeedbackParcel.getRating(), teacherFeedbackParcel.getComment(), teacherFeedbackParcel.getReasons());
                sessionManager.rateSession(sessionFeedbackParcel.getComment(), sessionFeedbackParcel.getRating(), sessionParcel.getParticipantId(), sessionParcel.getSessionId(), sessionFeedbackParcel.getReasons());
            }
        });
    }

    @Override
    public void connectCsCall(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "connectCSCall");
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                final Long sessionId = extras.getLong("session_id");
                sessionManager.connectCSCall(sessionId);
            }
        });
    }

    /**
     * Ignores the intent. The notification is cleared from the business thread, not the caller's
     * thread.
     */
    @Override
    public void clearSessionNotification(Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "clearSessionNotification");
                NotificationUtility.clearSessionNotification();
            }
        });
    }

    @Override
    public void submitFeedbackFromTeacher(final Intent intent) {
        // Logs the whole Intent on the caller's thread before queuing, unlike most other request
        // methods, which log inside the runnable.
        Log.vf(logTag, "::submitSessionRatingAndStudentReport:: called with" +
                "intent = [" + intent + "]");
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                final SessionFeedbackParcel sessionFeedbackParcel = extras.getParcelable("session_feedback");
                final StudentReportParcel studentReportParcel = extras.getParcelable("student_report");
                final SessionParcel sessionParcel = extras.getParcelable("session");
                // One manager call carries both the session rating and the five student-report
                // fields. As with the student feedback, all three parcels must be present or the
                // getters fail.
                sessionManager.rateSessionAndSubmitStudentReport(sessionFeedbackParcel.getComment(),
                        sessionFeedbackParcel.getRating(), sessionParcel.getParticipantId(), sessionParcel.getSessionId(),
                        sessionFeedbackParcel.getReasons(), studentReportParcel.getCoverage(), studentReportParcel.getPerformance(),
                        studentReportParcel.getHomework(), studentReportParcel.getNextSessionPlan(), studentReportParcel.getRemark());
            }
        });
    }

    @Override
    public void addSessionContactNumber(final Intent intent) {
        Log.vf(logTag, "::addInSessionContactNumber:: called with" +
                "intent = [" + intent + "]");
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e(logTag, "No extras were passed with the intent.");
                    return;
                }

                // The number is read from phoneNumber_to_add. No session id is sent; the success
                // handler returns the number's flags as a Phone parcel.
                final String phoneNumber = extras.getString("phoneNumber_to_add");
                sessionManager.addInSessionContactNumber(phoneNumber);
            }
        });
    }

    /**
     * Ignores the intent and logs nothing; muting is a single manager call on the business thread,
     * like unmuteAudio below.
     */
    @Override
    public void muteAudio(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                sessionManager.muteAudio();
            }
        });
    }

    @Override
    public void getTeacherExtension(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                // Takes no extras. The extension number comes back through
                // notifyGetTeacherExtensionSuccess under the teacher_extension key.
                Log.v(logTag, "::getTeacherExtensionNumber::");
                sessionManager.getTeacherExtensionNumber();
            }
        });
    }

    @Override
    public void getStudentActiveNumber(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                // Takes no extras. The reply is a list of Phone parcels built by
                // notifyStudentActiveNumberSuccess.
                Log.v(logTag, "::getStudentActiveNumber::");
                sessionManager.getStudentActiveNumber();
            }
        });
    }

    @Override
    public void unmuteAudio(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                sessionManager.unmuteAudio();
            }
        });
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this process. It depends on
     * the Context stored by initialize, so broadcasting before initialize has no Context to use.
     */
    private void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * Subscribes to the WhiteboardData entity type itself rather than to an event interface, so
     * any WhiteboardData posted on the bus is converted and broadcast as a single parcel.
     */
    @Subscribe
    public void notifyWhiteboardData(final WhiteboardData whiteboardData) {
        Log.d(logTag, "notifyWhiteboardData");
        WhiteboardParcel whiteboardParcel = toWhiteboardParcel(whiteboardData);
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_WHITEBOARD_DATA");
        Bundle bundle = new Bundle();
        bundle.putParcelable("whiteboard_data", whiteboardParcel);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * This and the following one-line handlers relay a bus event as an action with no extras. The
     * event object passed in is not read.
     */
    @Subscribe
    public void notifyWhiteboardConnected(IWhiteboardConnected event) {
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_WHITEBOARD_CONNECTED"));
    }

    @Subscribe
    public void notifyWhiteboardDisconnected(IWhiteboardDisconnected event) {
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_WHITEBOARD_DISCONNECTED"));
    }

    @Subscribe
    public void notifySessionEnded(ISessionEndNotification sessionEndNotification) {
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_END_SESSION"));
    }

    @Subscribe
    public void notifySessionExpired(ISessionExpireEvent sessionExpireEvent) {
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_SESSION_EXPIRED"));
    }

    @Subscribe
    public void notifyOtherUserJoined(IOtherUserJoined otherUserJoined) {
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_OTHER_USER_JOINED"));
    }

    @Subscribe
    public void notifyOtherUserDisconnected(IOtherUserDisconnected otherUserDisconnected) {
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_OTHER_USER_DISCONNECTED"));
    }

    @Subscribe
    public void notifySessionJoinSuccess(IJoinSessionSuccessEvent joinSessionSuccess) {
        // server_time is sent alongside the session parcel, the same pairing the upcoming-sessions
        // and latest-session broadcasts use, so receivers get the server's clock with the data.
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_JOIN_SESSION_SUCCESS");
        SessionParcel sessionParcel = toSessionParcel(joinSessionSuccess.getSession());
        Bundle bundle = new Bundle();
        bundle.putParcelable("session", sessionParcel);
        bundle.putLong("server_time", joinSessionSuccess.getServerTime());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifySessionJoinFailure(IJoinSessionFailureEvent joinFailureEvent) {
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_JOIN_SESSION_FAILURE"));
    }

    @Subscribe
    public void notifyGotNewConnection(IGotNewConnectionEvent gotNewConnectionEvent) {
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_GOT_NEW_CONNECTION"));
    }

    /**
     * Rebuilds the manager's map with each value list converted to parcels and the keys copied
     * unchanged. For example, {0:[a,b], 1:[c]} becomes {0:[pa,pb], 1:[pc]}. The map is raw, so
     * each value is cast to List<WhiteboardData>; a value of any other type throws
     * ClassCastException during iteration and nothing is broadcast.
     */
    @Subscribe
    public void notifyAllWhiteboardDataBySession(IGetAllWhiteboardDataBySession allWhiteBoardDataBySession) {
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_ALL_WHITEBOARD_DATA_FOR_SESSION");
        AllWhiteboardDataParcel allWhiteboardDataParcel = new AllWhiteboardDataParcel();
        HashMap whiteBoardDataList = new HashMap<>();
        for (Map.Entry e : allWhiteBoardDataBySession.getAllWhiteBoardData().entrySet()) {
            List<WhiteboardParcel> parcelList = new ArrayList<>();
            for (WhiteboardData whiteboardData : (List<WhiteboardData>) e.getValue()) {
                parcelList.add(toWhiteboardParcel(whiteboardData));
            }
            whiteBoardDataList.put(e.getKey(), parcelList);
        }
        allWhiteboardDataParcel.map = whiteBoardDataList;
        Bundle bundle = new Bundle();
        bundle.putParcelable("whiteboard_data", allWhiteboardDataParcel);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyWhiteboardDataByIndex(IGetWhiteBoardDataByIndex getWhiteBoardDataByIndex) {
        // The list's order is kept in the parcel list. The ArrayList is presized to match because
        // putParcelableArrayList accepts only an ArrayList.
        List<WhiteboardData> whiteboardData = getWhiteBoardDataByIndex.getWhiteBoardDataByIndex();
        Log.d(logTag, "on notifyWhiteboardDataByIndex: " + whiteboardData.size());
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_HISTORY_WHITEBOARD_DATA_BY_INDEX");
        Bundle bundle = new Bundle();
        ArrayList<WhiteboardParcel> whiteboardParcels = new ArrayList<>(whiteboardData.size());
        for (WhiteboardData wb : whiteboardData) {
            WhiteboardParcel wp = toWhiteboardParcel(wb);
            whiteboardParcels.add(wp);
        }
        bundle.putParcelableArrayList("whiteboard_data", whiteboardParcels);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyLatestWhiteBoardData(IGetLatestWhiteboardData getLatestWhiteBoardData) {
        Log.d(logTag, "on notifyLatestWhiteBoardData");
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_LATEST_WHITEBOARD_DATA");
        Bundle bundle = new Bundle();
        ArrayList<WhiteboardParcel> whiteboardParcels = new ArrayList<>();
        // Converts each latest item in the manager's order and broadcasts the list under
        // whiteboard_data, the key the single-item broadcasts also use.
        for (WhiteboardData whiteboardData : getLatestWhiteBoardData.getLatestWhiteBoardData()) {
            WhiteboardParcel whiteboardParcel = toWhiteboardParcel(whiteboardData);
            whiteboardParcels.add(whiteboardParcel);
        }
        bundle.putParcelableArrayList("whiteboard_data", whiteboardParcels);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyUpcomingSessions(IGetUpcomingSessionSuccess upcomingSessionSuccess) {
        // toSessionParcels keeps the manager's order, and an empty result still produces a
        // broadcast with an empty list.
        ArrayList<SessionParcel> sessionParcels = toSessionParcels(upcomingSessionSuccess.getSessions());
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_UPCOMING_SESSIONS_SUCCESS");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("sessions", sessionParcels);
        bundle.putLong("server_time", upcomingSessionSuccess.getServerTime());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyUpcomingSessionsListFailure(IGetUpcomingSessionFailure upcomingSessionFailure) {
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_UPCOMING_SESSIONS_FAILURE"));
    }

    @Subscribe
    public void notifySessionCsCallSuccess(ISessionCSCallSuccess sessionCSCallSuccess) {
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_CONNECT_CS_CALL_SUCCESS"));
    }

    @Subscribe
    public void notifySessionCsCallFailure(ISessionCSCallFailure sessionCSCallFailure) {
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_CONNECT_CS_CALL_FAILURE");
        Bundle bundle = new Bundle();
        // error_code is the only extra on this failure action; the success action carries none.
        bundle.putString("error_code", sessionCSCallFailure.getErrorCode());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyUdpCallInitiated(IUdpCallInitiated udpCallInitiated) {
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_UDP_CALL_INITIATED"));
    }

    @Subscribe
    public void notifyCallAcceptedByMe(ICallAcceptedByMe callAcceptedByMe) {
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_CALL_ACCEPTED_BY_ME"));
    }

    /**
     * Converts in order, one parcel per session; an empty list gives an empty ArrayList.
     */
    private ArrayList<SessionParcel> toSessionParcels(List<Session> sessions) {
        ArrayList<SessionParcel> parcelList = new ArrayList<>();
        for (Session session : sessions) {
            SessionParcel parcel = toSessionParcel(session);
            parcelList.add(parcel);
        }
        return parcelList;
    }

    /**
     * Copies fields one by one, so a field added to Session reaches the UI only if it is also
     * copied here.
     */
    private SessionParcel toSessionParcel(Session session) {
        SessionParcel sessionParcel = new SessionParcel();
        sessionParcel.setSessionId(session.getSessionId());
        sessionParcel.setSessionExpirationTime(session.getSessionExpirationTime());
        sessionParcel.setScheduledBy(session.getScheduledBy());
        sessionParcel.setParticipantProfilePicUrl(session.getParticipantProfilePicUrl());
        sessionParcel.setParticipantName(session.getParticipantName());
        sessionParcel.setCreationTime(session.getCreationTime());
        sessionParcel.setEndTime(session.getEndTime());
        sessionParcel.setSessionState(session.getSessionState());
        sessionParcel.setStartedAt(session.getStartedAt());
        sessionParcel.setStartedBy(session.getStartedBy());
        sessionParcel.setStartTime(session.getStartTime());
        sessionParcel.setSubject(session.getSubject());
        sessionParcel.setParticipantId(session.getParticipantId());
        sessionParcel.setParticipantRole(session.getParticipantRole());
        sessionParcel.setTitle(session.getTitle());
        sessionParcel.setTopic(session.getTopic());
        sessionParcel.setParticipantContact(session.getParticipantContact());
        return sessionParcel;
    }

    @Subscribe
    public void notifyTotalNumOfSessions(IGetTotalNumberOfBoards iGetTotalNumberOfBoards) {
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_TOTAL_BOARDS");
        Bundle bundle = new Bundle();
        // The key mapping is not one-to-one with the getter names: the board list goes under
        // num_boards, the latest board index under board_index, and the largest board index under
        // start_index.
        bundle.putParcelableArrayList("num_boards", toWhiteboardParcels(iGetTotalNumberOfBoards.getNumOfBoards()));
        bundle.putInt("board_index", iGetTotalNumberOfBoards.getLatestBoardIndex());
        bundle.putInt("start_index", iGetTotalNumberOfBoards.getLargestBoardIndex());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyEndCall(IEndCallEvent endCall) {
        Log.v(logTag, "notifyEndCall");
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_END_CALL"));
    }

    @Subscribe
    public void notifyCallConnected(ICallConnectedEvent event) {
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_CALL_CONNECTED"));
    }

    @Subscribe
    public void notifyCallReconnecting(ICallReconnectingEvent event) {
        Log.v(logTag, "notifyCallReconnecting");
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_CALL_RECONNECTING"));
    }

    @Subscribe
    public void onReceiveNewCallRequest(ICallRequestReceived event) {
        Log.v(logTag, "onReceiveNewCallRequest");
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_CALL_REQUEST"));
    }

    @Subscribe
    public void onReceiveCallConflictRequest(ICallConflictRequestReceived event) {
        Log.v(logTag, "onReceiveCallConflictRequest");
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_CALL_CONFLICT_REQUEST"));
    }

    @Subscribe
    public void notifyCallError(ICallErrorEvent errorEvent) {
        Log.v(logTag, "notifyCallError");
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_CALL_ERROR");
        Bundle bundle = new Bundle();
        bundle.putString("message", errorEvent.getReason());
        // call_state is forced to false on every error, next to the event's reason under message.
        bundle.putBoolean("call_state", false);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Decides on a reminder by comparing the server's current time against a point five minutes
     * before the session starts, then broadcasts the session in every case. All comparisons use
     * server time, and the device clock is brought in only when the alarm is scheduled. The event
     * must carry a session, since its start time is read unconditionally.
     */
    @Subscribe
    public void notifyLatestSessionData(ILatestSessionEvent iLatestSessionEvent) {
        Session session = iLatestSessionEvent.getSession();
        long fiveMinutes = 5 * 60 * 1000; // alarm goes off 5 minutes before the start time
        // For a start time of 1,000,000 ms, the reminder point is 1,000,000 − 300,000 = 700,000 ms
        // in server time.
        long sessionAlarmSetTime = session.getStartTime() - fiveMinutes;
        long serverTime = iLatestSessionEvent.getServerTime();

        Log.d(logTag, "session diff alarmTime: " + sessionAlarmSetTime);
        Log.d(logTag, "session current serverTime: " + serverTime);

        // Three outcomes are possible. If the server time is before the reminder point (for
        // example 400,000), an alarm is scheduled. If it is at or past that point but before the
        // start (for example 800,000), a notification is shown at once, unless the chat activity
        // flag is set. If it is at or past the start, neither happens.
        if (serverTime < sessionAlarmSetTime) {
            Context application = BaseApp.getAppContext();
            AlarmManager alarm = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);

            PendingIntent pendingIntent;
            Intent intent = new Intent(application, SessionAlarmReceiver.class);
            // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request code
            // and an equal Intent before creating this one. Setting an alarm with an equal
            // PendingIntent also replaces the earlier alarm, so repeated latest-session events
            // leave one pending reminder rather than several.
            pendingIntent = PendingIntent.getBroadcast(application, 3,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Shift the server-based alarm time by the local clock offset
            long systemCurrentTime = System.currentTimeMillis();
            // Converts the server-based time to the device clock. If the server reads 400,000 and
            // the device reads 450,000, the difference is 50,000, and the alarm is set for 750,000
            // on the device clock, still 300,000 ms ahead of now, as it is on the server.
            long timeDifference = systemCurrentTime - serverTime;

            Log.d(logTag, "session current LocalTime: " + systemCurrentTime);
            Log.d(logTag, "session alarmSetTime: " + (sessionAlarmSetTime + timeDifference));
            // RTC_WAKEUP fires at a wall-clock time and wakes the device, and SessionAlarmReceiver
            // receives the broadcast when it fires.
            alarm.set(AlarmManager.RTC_WAKEUP, sessionAlarmSetTime + timeDifference, pendingIntent);
        } else if (!ChatMainActivity.isActivityStarted &&
                serverTime < session.getStartTime()) {
            // This branch is reached only when the reminder point has already passed and the
            // session has not started yet. Sound follows the user's notification setting from
            // authManager, and tapping the notification opens the chat activity built by
            // createChatIntent.
            boolean enableSound = authManager.getUserSettings().isNotificationEnabled();
            NotificationUtility.sendNotification("Session Reminder", "Your session is about to begin in some time",
                    enableSound, createChatIntent(), R.mipmap.ic_launcher);
        }

        // Broadcast regardless of which reminder branch ran, or whether any ran at all.
        SessionParcel sessionParcel = toSessionParcel(iLatestSessionEvent.getSession());
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_LATEST_SESSION");
        Bundle bundle = new Bundle();
        bundle.putParcelable("session", sessionParcel);
        bundle.putLong("server_time", iLatestSessionEvent.getServerTime());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Builds the Intent a notification tap opens. It uses the user profile and app config from
     * authManager, so it also depends on initialize having run.
     */
    private Intent createChatIntent() {
        Intent notificationIntent = new Intent(BaseApp.getAppContext(), ChatMainActivity.class);
        // The action is the activity's simple class name, which gives this Intent a fixed action
        // string.
        notificationIntent.setAction(ChatMainActivity.class.getSimpleName());
        UserProfile userProfile = authManager.getUserProfile();
        AppConfig config = authManager.getAppConfig();
        notificationIntent.putExtra("user_data", toUserParcel(userProfile));
        notificationIntent.putExtra("config", translateAppConfig(config));
        // With CLEAR_TOP and SINGLE_TOP, an existing ChatMainActivity in the task is reused.
        // Activities above it are removed, and it receives the Intent through onNewIntent instead
        // of being recreated.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return notificationIntent;
    }

    /**
     * Copies profile fields one by one, including the auth token, into the parcel carried by the
     * chat Intent. A profile field that is not copied here does not reach the activity.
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

    @Subscribe
    public void notifyLatestSessionDetailError(ILatestSessionDetailFailure iLatestSessionDetailFailure) {
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_LATEST_SESSION_FAILURE"));
    }

    /**
     * The reason is shown as a long Toast. The Toast is posted to the main thread through
     * MainExecutor because a Toast must be shown from the main thread, whatever thread the bus
     * delivers on. The parameter is final so the anonymous Runnable can capture it.
     */
    @Subscribe
    public void notifyInstaLearnFailure(final IInstaLearnFailure instaLearnFailure) {
        Log.d(logTag, "notifyInstaLearnFailure: " + instaLearnFailure.getReason());
        MainExecutor.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApp.getAppContext(), instaLearnFailure.getReason(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Subscribe
    public void notifyWhiteBoardHistoryDataSuccess(IWhiteBoardHistoryDataSuccess iWhiteBoardHistoryDataSuccess) {
        Log.d(logTag, "notifyWhiteBoardHistoryDataSuccess: ");
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_HISTORY_WHITEBOARD_DATA_SUCCESS"));
    }

    @Subscribe
    public void notifyWhiteBoardHistoryDataFetchStart(IWhiteBoardHistoryDataFetchStart iWhiteBoardHistoryDataFetchStart) {
        Log.d(logTag, "notifyWhiteBoardHistoryDataFetchStart: ");
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_HISTORY_WHITEBOARD_DATA_FETCH_START"));
    }

    @Subscribe
    public void notifyWhiteBoardHistoryDataFailure(IWhiteBoardHistoryDataFailure iWhiteBoardHistoryDataFailure) {
        Log.d(logTag, "notifyWhiteBoardHistoryDataFailure: ");
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_HISTORY_WHITEBOARD_DATA_FAILURE"));
    }

    @Subscribe
    public void notifyCoordinates(IGetCoordinates iGetCoordinates) {
        Log.d(logTag, "notifyCoordinates");
        WhiteboardData whiteboardData = iGetCoordinates.getData();
        // A null payload ends the handler without any broadcast, so receivers get nothing rather
        // than an empty parcel.
        if (whiteboardData == null) {
            Log.d(logTag, "notifyCoordinates: data is null");
            return;
        }
        WhiteboardParcel whiteboardParcel = toWhiteboardParcel(whiteboardData);
        // Filtering duplicate coordinates for ShapeType.DRAW
        if (WhiteboardConstants.ShapeType.DRAW.toString().equals(whiteboardParcel.mShapeType)) {
            ArrayList<CoordinateParcel> filteredCoordinateList = new ArrayList<>();
            for (CoordinateParcel coordinate : whiteboardParcel.mCoordinateList) {
                // indexOf relies on CoordinateParcel's equals, keeping the first occurrence and
                // the original order. Under value equality, [(1,2),(3,4),(1,2)] becomes
                // [(1,2),(3,4)]. The check scans the growing list once per point, so the work
                // grows with the square of the point count.
                if (filteredCoordinateList.indexOf(coordinate) == -1) {
                    filteredCoordinateList.add(coordinate);
                }
            }
            whiteboardParcel.mCoordinateList = filteredCoordinateList;
        }
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_COORDINATES");
        Bundle extras = new Bundle();
        extras.putParcelable("whiteboard_data", whiteboardParcel);
        // The undo flag comes from the event, not from the request, and is broadcast next to the
        // filtered parcel.
        extras.putBoolean("is_undo", iGetCoordinates.isUndo());
        intent.putExtras(extras);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyWhiteBoardImageUploadFailure(IWhiteboardImageUploadFailure iWhiteboardImageUploadFailure) {
        Log.d(logTag, "notifyWhiteBoardImageUploadFailure");
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_UPLOAD_IMAGE_FAILURE");
        Bundle bundle = new Bundle();
        // Every image-upload broadcast carries unique_file_name, taken from getIdentifier here and
        // from getFileName in the init and URL handlers, so receivers can match updates to the
        // file they started.
        bundle.putString("unique_file_name", iWhiteboardImageUploadFailure.getIdentifier());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyWhiteBoardImageUploadSuccess(IWhiteboardImageUploadSuccess iWhiteboardImageUploadSuccess) {
        Log.d(logTag, "notifyWhiteBoardImageUploadSuccess");
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_UPLOAD_IMAGE_SUCCESS");
        Bundle bundle = new Bundle();
        bundle.putString("unique_file_name", iWhiteboardImageUploadSuccess.getIdentifier());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyWhiteBoardImageUploadProgress(IWhiteboardImageUploadProgress iWhiteboardImageUploadProgress) {
        Log.d(logTag, "notifyWhiteBoardImageUploadProgress");
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_UPLOAD_IMAGE_PROGRESS");
        Bundle bundle = new Bundle();
        bundle.putString("unique_file_name", iWhiteboardImageUploadProgress.getIdentifier());
        // upload_progress is an int from the event, sent with the file name on each progress
        // update.
        bundle.putInt("upload_progress", iWhiteboardImageUploadProgress.getProgress());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyWhiteBoardImageUploadInited(IImageUploadInitialized iImageUploadInitialized) {
        Log.d(logTag, "notifyWhiteBoardImageUploadInited");
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_UPLOAD_IMAGE_INITIALIZED");
        Bundle bundle = new Bundle();
        bundle.putString("unique_file_name", iImageUploadInitialized.getIdentifier());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyImageUploadInitFailed(IImageUploadInitFailed iImageUploadInitFailed) {
        Log.d(logTag, "notifyImageUploadInitFailed");
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_UPLOAD_IMAGE_INIT_FAILURE");
        Bundle bundle = new Bundle();
        bundle.putString("unique_file_name", iImageUploadInitFailed.getFileName());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyImageUploadStateIndFailure(IImageUploadStateIndFailure iImageUploadStateIndFailure) {
        Log.d(logTag, "notifyImageUploadStateIndFailure");
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_UPLOAD_IMAGE_CHANGE_STATE_FAILURE");
        Bundle bundle = new Bundle();
        bundle.putString("unique_file_name", iImageUploadStateIndFailure.getFileName());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyImageUploadUrlFetchFailure(IImageUploadUrlFetchFailure iImageUploadUrlFetchFailure) {
        Log.d(logTag, "notifyImageUploadUrlFetchFailure");
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_UPLOAD_IMAGE_FETCH_URL_FAILURE");
        Bundle bundle = new Bundle();
        bundle.putString("unique_file_name", iImageUploadUrlFetchFailure.getFileName());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyImageUploadInitSuccess(IImageUploadInitSuccess iImageUploadInitSuccess) {
        Log.d(logTag, "notifyImageUploadInitSuccess");
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_UPLOAD_IMAGE_INIT_SUCCESS");
        Bundle bundle = new Bundle();
        // Along with the file name, the upload object goes under bucket_name, the key uploadImage
        // reads back, so a receiver can start the upload with it.
        bundle.putString("unique_file_name", iImageUploadInitSuccess.getFileName());
        bundle.putParcelable("bucket_name", iImageUploadInitSuccess.getUploadObject());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyImageUploadUrlFetchSuccess(IImageUploadUrlFetchSuccess iImageUploadUrlFetchSuccess) {
        Log.d(logTag, "notifyImageUploadUrlFetchSuccess");
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_UPLOAD_IMAGE_FETCH_URL_SUCCESS");
        Bundle bundle = new Bundle();
        bundle.putString("unique_file_name", iImageUploadUrlFetchSuccess.getFileName());
        // The fetched URL is sent under file_path, the same key uploadImage reads as a local path;
        // which meaning applies depends on the action being handled.
        bundle.putString("file_path", iImageUploadUrlFetchSuccess.getUrl());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyUserFocusLeft(IUserFocusLeft iUserFocusLeft) {
        Log.d(logTag, "notifyUserFocusLeft");
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_FOCUS_LEFT"));
    }

    @Subscribe
    public void notifyUserFocusJoin(IUserFocusJoin iUserFocusJoin) {
        Log.d(logTag, "notifyUserFocusJoin");
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_FOCUS_JOIN"));
    }

    @Subscribe
    public void notifySessionEndWarning(ISessionEndWarningNotification iSessionEndWarningNotification) {
        Log.d(logTag, "notifySessionEndWarning");
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_SESSION_END_WARNING");
        Bundle bundle = new Bundle();
        // The only extra is the session id that the warning refers to.
        bundle.putLong("session_id", iSessionEndWarningNotification.getSessionId());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyTeacherFeedbackSuccess(ITeacherFeedbackSuccess iTeacherFeedbackSuccess) {
        Log.d(logTag, "notifyTeacherFeedbackSuccess");
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_TEACHER_RATING_FROM_STUDENT_SUCCESS"));
    }

    @Subscribe
    public void notifySessionFeedbackFromStudentSuccess(ISessionFeedbackFromStudentSuccess iSessionFeedbackFromStudentSuccess) {
        Log.d(logTag, "notifySessionFeedbackSuccess");
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_SUBMIT_FEEDBACK_FROM_STUDENT_SUCCESS"));
    }

    @Subscribe
    public void notifyFeedbackFromStudentFailure(ISessionFeedbackFromStudentFailure iSessionFeedbackFromStudentFailure) {
        Log.d(logTag, "notifyFeedbackFailure");
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_SUBMIT_FEEDBACK_FROM_STUDENT_FAILURE"));
    }

    @Subscribe
    public void notifySessionRatingAndStudentReportSubmitSuccess(ISessionRatingAndStudentReportSubmitSuccess
                                                                         iSessionRatingAndStudentReportSubmitSuccess) {
        Log.d(logTag, "notifySessionRatingAndStudentReportSubmitSuccess");
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_SUBMIT_FEEDBACK_FROM_TEACHER_SUCCESS "));
    }

    @Subscribe
    public void notifySessionRatingAndStudentReportSubmitFailure(ISessionRatingAndStudentReportSubmitFailure iSessionRatingAndStudentReportSubmitFailure) {
        Log.d(logTag, "notifySessionRatingAndStudentReportSubmitFailure");
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_SUBMIT_FEEDBACK_FROM_TEACHER_FAILURE"));
    }

    @Subscribe
    public void notifyAddInSessionContactSuccess(IAddInSessionContactNumberSuccess
                                                         iAddInSessionContactNumberSuccess) {
        Log.d(logTag, "notifyAddInSessionContactSuccess");
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_ADD_SESSION_CONTACT_NUMBER_SUCCESS");
        Bundle bundle = new Bundle();
        // Builds a Phone parcel from the event's flags and number, so the UI receives the added
        // number's verification, DND, whitelist and call-active state together.
        Phone phone = new Phone();
        phone.setIsActiveForCall(iAddInSessionContactNumberSuccess.isActiveForCall());
        phone.setIsDND(iAddInSessionContactNumberSuccess.isDND());
        phone.setIsVerified(iAddInSessionContactNumberSuccess.isVerified());
        phone.setIsWhitelisted(iAddInSessionContactNumberSuccess.isWhitelisted());
        phone.setNumber(iAddInSessionContactNumberSuccess.getNumber());
        bundle.putParcelable("add_in_session_contact_response_parcel", phone);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyAddInSessionContactFailure(IAddInSessionContactNumberFailure iAddInSessionContactNumberFailure) {
        Log.d(logTag, "notifyAddInSessionContactFailure");
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_ADD_SESSION_CONTACT_NUMBER_FAILURE");
        Bundle bundle = new Bundle();
        bundle.putString("message", iAddInSessionContactNumberFailure.getErrorMessage());
        bundle.putString("error_code", iAddInSessionContactNumberFailure.getErrorMessage());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyGetTeacherExtensionSuccess(IGetTeacherExtensionNumberSuccess iGetTeacherExtensionNumberSuccess) {
        Log.d(logTag, "notifyGetTeacherExtensionSuccess");
        Intent intent = new Intent("com.norsanix.session.action.NOTIFY_GET_TEACHER_EXTENSION_SUCCESS ");
        Bundle bundle = new Bundle();
        bundle.putString("teacher_extension", iGetTeacherExtensionNumberSuccess.getExtensionNumber());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyGetTeacherExtensionFailure(IGetTeacherExtensionNumberFailure iGetTeacherExtensionNumberFailure) {
        Log.d(logTag, "notifyGetTeacherExtensionFailure");
        sendBroadcast(new Intent("com.norsanix.session.action.NOTIFY_GET_TEACHER_EXTENSION_FAILURE "));
    }

    @Subscribe
    public void notifyStudentActiveNumberSuccess(IGetStudentActiveNumberSuccess iGetStudentActiveNumberSuccess) {
        Log.d(logTag, "notifyStudentActiveNumberSuccess");
        Intent intent = new Intent("com.norsanix.session.NOTIFY_GET_STUDENT_ACTIVE_NUMBER_SUCCESS");
        Bundle bundle = new Bundle();
        ArrayList<Phone> list = new ArrayList<>();
        // Each UserPhone becomes a Phone with the same five values, in the order given. The list
        // uses the key the add-contact success broadcast uses for its single Phone.
        for (UserPhone userPhone : iGetStudentActiveNumberSuccess.getNumber()) {
            Phone phone = new Phone();
            phone.setIsActiveForCall(userPhone.getActiveForCall());
            phone.setIsDND(userPhone.getDND());
            phone.setIsVerified(userPhone.getVerified());
            phone.setIsWhitelisted(userPhone.getWhitelisted());
            phone.setNumber(userPhone.getNumber());
            list.add(phone);
        }
        bundle.putParcelableArrayList("add_in_session_contact_response_parcel", list);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Subscribe
    public void notifyStudentActiveNumberFailure(IGetStudentActiveNumberFailure iGetStudentActiveNumberFailure) {
        Log.d(logTag, "notifyStudentActiveNumberFailure");
        sendBroadcast(new Intent("com.norsanix.session.NOTIFY_GET_STUDENT_ACTIVE_NUMBER_FAILURE"));
    }

    /**
     * Converts in order, one parcel per item, returning an ArrayList so the result can go straight
     * into putParcelableArrayList.
     */
    private ArrayList<WhiteboardParcel> toWhiteboardParcels(List<WhiteboardData> whiteboardData) {
        ArrayList<WhiteboardParcel> whiteboardParcels = new ArrayList<>();
        for (WhiteboardData wbData : whiteboardData) {
            whiteboardParcels.add(toWhiteboardParcel(wbData));
        }
        return whiteboardParcels;
    }

    /**
     * Copies every field, turning the enum types into their text and the coordinate strings into
     * CoordinateParcel objects. The action type must be non-null because toString is called on it
     * directly.
     */
    private WhiteboardParcel toWhiteboardParcel(WhiteboardData wbData) {
        WhiteboardParcel whiteboardParcel = new WhiteboardParcel();
        whiteboardParcel.id = wbData.getTransactionId();
        whiteboardParcel.mContext = wbData.getContext();
        whiteboardParcel.mSessionId = wbData.getSessionId();
        whiteboardParcel.mTimeStamp = wbData.getTimeStamp();
        whiteboardParcel.mUserId = wbData.getUserId();
        whiteboardParcel.mActionType = wbData.getActionType().toString();
        // Shape type and time-to-draw are copied only when present, so the parcel keeps its own
        // default for those two fields otherwise.
        if (wbData.getShapeType() != null) whiteboardParcel.mShapeType = wbData.getShapeType().toString();
        whiteboardParcel.mColor = wbData.getColor();
        whiteboardParcel.mSize = wbData.getSize();
        whiteboardParcel.mBoardIndex = wbData.getBoardIndex();
        whiteboardParcel.mBoardSequence = wbData.getBoardSequence();
        whiteboardParcel.mBoardWidth = wbData.getBoardWidth();
        whiteboardParcel.mBoardHeight = wbData.getBoardHeight();
        whiteboardParcel.mServerId = wbData.getServerId();
        whiteboardParcel.mText = wbData.getText();
        whiteboardParcel.mImageUrl = wbData.getImageUrl();
        if (wbData.getTimeToDraw() != null) whiteboardParcel.mTimeToDraw = wbData.getTimeToDraw();
        // The coordinate list comes from the semicolon-separated string, while the start and end
        // points are parsed as single "x,y" pairs by parseCoordinate.
        whiteboardParcel.mCoordinateList = parseCoordinates(wbData.getCoordinates());
        whiteboardParcel.mStartPoint = parseCoordinate(wbData.getStartPoint());
        whiteboardParcel.mEndPoint = parseCoordinate(wbData.getEndPoint());
        whiteboardParcel.isLocal = wbData.isLocal();
        whiteboardParcel.mRelativeTime = wbData.getRelativeTime();
        return whiteboardParcel;

    }

    /**
     * Parses one "x,y" pair, rounding each part to the nearest whole number: "12.6,7.4" gives x
     * 13, y 7. Null input, or text that does not split into exactly two parts, returns a parcel
     * whose x and y were never set. Text that is not a number throws NumberFormatException.
     */
    private CoordinateParcel parseCoordinate(String coordinateString) {
        CoordinateParcel coordinateParcel = new CoordinateParcel();
        if (coordinateString != null) {
            String[] point = coordinateString.split(",");
            if (point.length == 2) {
                String x = point[0];
                String y = point[1];
                coordinateParcel.x = Math.round(Float.parseFloat(x));

                // A pair taken as a whole string may end with a ";" that split did not remove; it
                // is dropped before parsing, so "3,4;" gives y 4.
                if (y.contains(";")) {
                    y = y.substring(0, y.length() - 1);
                    coordinateParcel.y = Math.round(Float.parseFloat(y));
                } else {
                    coordinateParcel.y = Math.round(Float.parseFloat(y));
                }
            }
        }
        return coordinateParcel;
    }

    /**
     * Splits the list on ";" and parses each piece in order: "1,2;3.6,4" gives [(1,2),(4,4)]. Null
     * gives an empty list. An empty string splits into one empty piece, which yields a single
     * parcel with x and y unset.
     */
    private ArrayList<CoordinateParcel> parseCoordinates(String coordinateCsv) {
        ArrayList<CoordinateParcel> coordinates = new ArrayList<>();
        if (coordinateCsv != null) {
            // String.split drops trailing empty strings, so "1,2;" yields a single piece.
            String[] coordinatesString = coordinateCsv.split(";");

            for (String coordinate : coordinatesString) {
                CoordinateParcel sc = parseCoordinate(coordinate);
                coordinates.add(sc);
            }
        }
        return coordinates;
    }

    /**
     * The reverse of toWhiteboardParcel. The action type must be the exact name of an ActionType
     * constant, or valueOf throws; the shape type is parsed only when present.
     */
    private WhiteboardData toWhiteboardData(WhiteboardParcel whiteboardParcel) {
        WhiteboardData data = new WhiteboardData();
        data.setTransactionId(whiteboardParcel.id);
        data.setContext(whiteboardParcel.mContext);
        data.setSessionId(whiteboardParcel.mSessionId);
        data.setTimeStamp(whiteboardParcel.mTimeStamp);
        data.setUserId(whiteboardParcel.mUserId);
        data.setActionType(WhiteboardConstants.ActionType.valueOf(whiteboardParcel.mActionType));
        if (whiteboardParcel.mShapeType != null)
            data.setShapeType(WhiteboardConstants.ShapeType.valueOf(whiteboardParcel.mShapeType));
        data.setColor(whiteboardParcel.mColor);
        data.setSize(whiteboardParcel.mSize);
        data.setBoardIndex(whiteboardParcel.mBoardIndex);
        data.setBoardSequence(whiteboardParcel.mBoardSequence);
        data.setBoardWidth(whiteboardParcel.mBoardWidth);
        data.setBoardHeight(whiteboardParcel.mBoardHeight);
        data.setServerId(whiteboardParcel.mServerId);
        data.setText(whiteboardParcel.mText);
        data.setImageUrl(whiteboardParcel.mImageUrl);
        // Unlike the other direction, time-to-draw is copied without a null check, so whatever the
        // parcel holds is passed on.
        data.setTimeToDraw(whiteboardParcel.mTimeToDraw);
        data.setCoordinates(coordinatesToString(whiteboardParcel.mCoordinateList));
        // Both points must be non-null, because toJsonString is called on them directly.
        data.setStartPoint(whiteboardParcel.mStartPoint.toJsonString());
        data.setEndPoint(whiteboardParcel.mEndPoint.toJsonString());
        data.setIsLocal(whiteboardParcel.isLocal);
        data.setRelativeTime(whiteboardParcel.mRelativeTime);
        return data;
    }

    /**
     * Joins each coordinate's toJsonString output with ";" and removes the final separator, so two
     * coordinates A and B give "A;B", and an empty list gives an empty string.
     */
    private String coordinatesToString(ArrayList<CoordinateParcel> coordinates) {
        StringBuilder sb = new StringBuilder();
        for (CoordinateParcel coordinate : coordinates) {
            sb.append(coordinate.toJsonString() + ";");
        }
        String str = sb.toString();
        // The check guards the trim for an empty list; the substring then removes only the last
        // ";".
        if (str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }
}
