/*
 * Connects a live session to its real-time socket, to the media (call) layer and to the platform
 * REST services, and reports all outcomes as typed events on a shared event bus. onStart must run
 * first: it fills every collaborator field from its singleton and registers the engine on the bus.
 * connectWhiteBoard attaches six socket listeners; each moves its work onto the business thread,
 * parses the incoming JSON and posts events. Outgoing actions (whiteboard strokes, session
 * indications, call signalling) are built as JSON objects and sent through the socket sender on
 * the "whiteboard", "session" or "videochat" channel. REST methods build a service, add an
 * auth-status filter to a callback and enqueue it, and the callback posts a success or failure
 * event. State shared across calls is the identity from setUserDetails, the current sessionId, and
 * the data-server address that getRtcServerAddresses writes and fetchWhiteboardHistoryData reads.
 */
package com.norsanix.android.engine.session;

import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.UserRole;
import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.Utilities.engineUtils.EngineUtility;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.fileupload.BucketUploadObject;
import com.norsanix.Utilities.fileupload.FileUploadUtility;
import com.norsanix.Utilities.fileupload.IFileUploadCallBack;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.engine.rest.BaseHttpCallBack;
import com.norsanix.android.engine.rest.BaseJsonHttpCallBack;
import com.norsanix.android.engine.rest.HttpCall;
import com.norsanix.android.engine.rest.IFilterFactory;
import com.norsanix.android.engine.rest.ServiceGenerator;
import com.norsanix.android.engine.rest.filters.FilterFactory;
import com.norsanix.android.engine.rest.session.SessionRestInterface;
import com.norsanix.android.platform.PlatformFactory;
import com.norsanix.interfaces.engine.session.ISessionEngine;
import com.norsanix.interfaces.engine.session.SessionData;
import com.norsanix.interfaces.engine.session.WbComponentEngineData;
import com.norsanix.interfaces.engine.session.WbEngineData;
import com.norsanix.interfaces.engine.session.events.ICallAcceptedByMeEngineEvent;
import com.norsanix.interfaces.engine.session.events.ICallAcceptedEngineEvent;
import com.norsanix.interfaces.engine.session.events.ICallConflictError;
import com.norsanix.interfaces.engine.session.events.ICallConnectedEngineEvent;
import com.norsanix.interfaces.engine.session.events.ICallConnectionErrorEvent;
import com.norsanix.interfaces.engine.session.events.ICallInitEngineEvent;
import com.norsanix.interfaces.engine.session.events.ICallOtherUserError;
import com.norsanix.interfaces.engine.session.events.ICallRequestDeclinedEvent;
import com.norsanix.interfaces.engine.session.events.ICallRequestEngineEvent;
import com.norsanix.interfaces.engine.session.events.ICallStateChanged;
import com.norsanix.interfaces.engine.session.events.IEndCallEngineEvent;
import com.norsanix.interfaces.engine.session.events.IGetLatestSessionFailureEvent;
import com.norsanix.interfaces.engine.session.events.IGetLatestSessionSuccessEvent;
import com.norsanix.interfaces.engine.session.events.IGetUpcomingSessionFailedEngineEvent;
import com.norsanix.interfaces.engine.session.events.IGetUpcomingSessionSuccessEngineEvent;
import com.norsanix.interfaces.engine.session.events.IGotNewConnectionEngineEvent;
import com.norsanix.interfaces.engine.session.events.IImageUploadInitFailedEvent;
import com.norsanix.interfaces.engine.session.events.IImageUploadInitSuccessEvent;
import com.norsanix.interfaces.engine.session.events.IImageUploadInitializedEvent;
import com.norsanix.interfaces.engine.session.events.IImageUploadStateIndFailureEvent;
import com.norsanix.interfaces.engine.session.events.IImageUploadUrlFetchFailureEvent;
import com.norsanix.interfaces.engine.session.events.IImageUploadUrlFetchSuccessEvent;
import com.norsanix.interfaces.engine.session.events.IIndicationInformOthersWhiteBoard;
import com.norsanix.interfaces.engine.session.events.IIndicationUserJoinedWhiteBoard;
import com.norsanix.interfaces.engine.session.events.IJoinSessionFailureEngineEvent;
import com.norsanix.interfaces.engine.session.events.IJoinSessionSuccessEngineEvent;
import com.norsanix.interfaces.engine.session.events.IMediaDataEvent;
import com.norsanix.interfaces.engine.session.events.IMediaDataForSendEvent;
import com.norsanix.interfaces.engine.session.events.IOtherUserAudioDisconnectEvent;
import com.norsanix.interfaces.engine.session.events.IRtcServerDetailSuccessEvent;
import com.norsanix.interfaces.engine.session.events.ISessionCSCallFailureEvent;
import com.norsanix.interfaces.engine.session.events.ISessionCSCallSuccessEvent;
import com.norsanix.interfaces.engine.session.events.ISessionCallModeEvent;
import com.norsanix.interfaces.engine.session.events.ISessionEndEngineEvent;
import com.norsanix.interfaces.engine.session.events.ISessionExpiredEngineEvent;
import com.norsanix.interfaces.engine.session.events.ISessionFeedbackFailureEvent;
import com.norsanix.interfaces.engine.session.events.ISessionFeedbackSuccessEvent;
import com.norsanix.interfaces.engine.session.events.ISessionForceDataUpdateEngineEvent;
import com.norsanix.interfaces.engine.session.events.ISessionRatingAndStudentReportSubmitFailureEvent;
import com.norsanix.interfaces.engine.session.events.ISessionRatingAndStudentReportSubmitSuccessEvent;
import com.norsanix.interfaces.engine.session.events.ITeacherFeedbackSuccessEvent;
import com.norsanix.interfaces.engine.session.events.IUserDisconnectedFromWhiteBoard;
import com.norsanix.interfaces.engine.session.events.IUserFocusJoinEvent;
import com.norsanix.interfaces.engine.session.events.IUserFocusLeftEvent;
import com.norsanix.interfaces.engine.session.events.IWhiteBoardConnectedEngineEvent;
import com.norsanix.interfaces.engine.session.events.IWhiteBoardDisconnectedEngineEvent;
import com.norsanix.interfaces.engine.session.events.IWhiteBoardTempDisconnected;
import com.norsanix.interfaces.engine.session.events.IWhiteboardImageUploadFailureEvent;
import com.norsanix.interfaces.engine.session.events.IWhiteboardImageUploadProgressEvent;
import com.norsanix.interfaces.engine.session.events.IWhiteboardImageUploadSuccessEvent;
import com.norsanix.interfaces.engine.session.events.MyAnotherDeviceDisconnectedEvent;
import com.norsanix.interfaces.engine.session.events.PageLeaveEvent;
import com.norsanix.interfaces.platform.INetwork;
import com.norsanix.managers.common.Media.IMediaListener;
import com.norsanix.managers.common.Media.IMediaOperations;
import com.norsanix.managers.common.Media.MediaHandler;
import com.norsanix.managers.common.socket.ISocketListener;
import com.norsanix.managers.common.socket.ISocketSender;
import com.norsanix.managers.common.socket.SocketListener;
import com.norsanix.managers.common.socket.SocketSender;

import io.socket.emitter.Emitter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionEngine implements ISessionEngine {

    /**
     * Package-private so that the three response callback classes in this package log under the
     * same tag.
     */
    static final String logTag = SessionEngine.class.getSimpleName();
    /**
     * Package-private so that those callback classes can post through it; it is null until onStart
     * runs.
     */
    IEventBus eventBus;

    private ISocketListener socketListener;
    private IFilterFactory filterFactory;
    private EngineUtility engineUtility;
    private IMediaOperations mediaOperations;
    private INetwork network;
    private ISocketSender socketSender;
    private FileUploadUtility fileUploadUtility;
    private IBusinessExecutor businessExecutor;
    /**
     * Handle of the most recent history fetch only; each new fetch overwrites it, so
     * cancelWhiteboardDataFetch can only reach the latest task.
     */
    private Future dataFetchFuture;

    /**
     * Base URL for whiteboard history fetches. It starts at the default whiteboard URL and is
     * rebuilt each time getRtcServerAddresses gets a readable reply.
     */
    private String rtcServerAddress = ServerAddresses.BASE_URL_WHITEBOARD;
    private int defaultPort = 443;
    /**
     * Set by setUserDetails. The socket handlers call equals on it to tell this user's messages
     * from other users', so it must be set before any socket message arrives.
     */
    private Long userId;
    private String userToken;
    /**
     * Session the socket is bound to. connectWhiteBoard compares against it to skip a repeat
     * request, and disconnectWhiteBoard clears it.
     */
    private Long sessionId;
    private String userName;
    /**
     * Created in onStart; turns whiteboard payloads and session JSON into model objects, and can
     * return null for input it rejects.
     */
    private WhiteboardDataParser dataParser;

    /**
     * Must run before any other method, because every collaborator field starts null. Each call
     * replaces the fields with the singletons and creates a fresh parser.
     */
    @Override
    public void onStart() {
        Log.d(logTag, "onStart");
        businessExecutor = BusinessExecutor.getInstance();
        eventBus = EventBusImpl.getInstance();
        eventBus.register(this);
        socketListener = SocketListener.getInstance();
        socketSender = SocketSender.getInstance();
        mediaOperations = MediaHandler.getInstance();
        fileUploadUtility = FileUploadUtility.getInstance();
        // mediaListener is a field initialiser, so it already exists when onStart attaches it
        // here; joinSession attaches it again.
        mediaOperations.setMediaListener(mediaListener);
        network = PlatformFactory.getNetworkHandler();
        engineUtility = EngineUtility.getInstance();
        dataParser = new WhiteboardDataParser();
        filterFactory = FilterFactory.getInstance();
    }

    /**
     * Only unregisters from the bus. The socket listeners stay attached until
     * disconnectWhiteBoard, and the media listener stays set on the media layer.
     */
    @Override
    public void onStop() {
        Log.d(logTag, "onStop");
        eventBus.unregister(this);
    }


    /**
     * Bridges media-layer callbacks to bus events. Unlike the socket listeners, it posts directly
     * on whatever thread the media layer calls from.
     */
    private IMediaListener mediaListener = new IMediaListener() {
        // Only the exact NO_MEDIA_SUPPORT message is reported as itself, with retry false. Any
        // other text is reported as UNKNOWN_ERROR with retry true, so an unrecognised failure
        // stays retryable.
        @Override
        public void onError(final String message) {
            Log.d(logTag, "onPeerConnectionError: " + message);
            eventBus.post(new ICallConnectionErrorEvent() {
                @Override
                public boolean isRetry() {
                    return !WhiteboardConstants.CallErrorType.NO_MEDIA_SUPPORT.toString().equals(message);
                }

                @Override
                public String getReason() {
                    return WhiteboardConstants.CallErrorType.NO_MEDIA_SUPPORT.toString().equals(message) ? WhiteboardConstants.CallErrorType.NO_MEDIA_SUPPORT.toString()
                            : WhiteboardConstants.CallErrorType.UNKNOWN_ERROR.toString();
                }

            });
        }

        // Signalling produced by the media layer is wrapped as an event together with its context,
        // for a subscriber to send over the socket.
        @Override
        public void onSignal(final String context, final JSONObject data) {
            Log.d(logTag, "sendMessage");
            eventBus.post(new IMediaDataForSendEvent() {
                @Override
                public JSONObject getJsonData() {
                    return data;
                }

                @Override
                public String getContext() {
                    return context;
                }
            });
        }

        // The state string must exactly match a MediaCallState constant name. An unknown name is
        // not turned into a state change; it is reported as a non-retryable UNKNOWN_ERROR instead.
        @Override
        public void onCallStateChanged(String state) {
            Log.d(logTag, "callStateChanged state: " + state);
            try {
                final WhiteboardConstants.MediaCallState callState = WhiteboardConstants.MediaCallState.valueOf(state);
                eventBus.post(new ICallStateChanged() {
                    @Override
                    public WhiteboardConstants.MediaCallState getCallState() {
                        return callState;
                    }
                });
            } catch (IllegalArgumentException iae) {
                Log.w(logTag, iae.getMessage());
                eventBus.post(new ICallConnectionErrorEvent() {
                    @Override
                    public boolean isRetry() {
                        return false;
                    }

                    @Override
                    public String getReason() {
                        return WhiteboardConstants.CallErrorType.UNKNOWN_ERROR.toString();
                    }
                });
            }
        }

        // Posts an empty marker event when the remote audio stream goes away; subscribers get no
        // further detail.
        @Override
        public void onRemoteStreamRemoved() {
            Log.d(logTag, "onRemoveRemoteStream");
            eventBus.post(new IOtherUserAudioDisconnectEvent() {
            });
        }

    };
    /**
     * Handles "whiteboard" socket messages. args[0] must be a JSONObject with userId, serverTime
     * and type. An unknown type is dropped, DISCONNECT becomes a user or own-device disconnect
     * event, and every other type is parsed into WbEngineData, which is posted as the event
     * itself.
     */
    private Emitter.Listener whiteboardEventListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Work is queued on the business thread, so parsing and posting for this channel run
            // off the socket's callback thread.
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(logTag, "onWhiteBoardEvent");
                    final JSONObject object = (JSONObject) args[0];
                    Log.d(logTag, "onWhiteBoardEvent: " + object);
                    try {

                        // The session id comes from the engine's current sessionId, not from the
                        // message, so a message that arrives after disconnectWhiteBoard carries
                        // null.
                        WbEngineData wbEngineData = new WbEngineData();
                        wbEngineData.setSessionId(sessionId);
                        final Long userIdFromRestApiObject = object.getLong("userId");
                        wbEngineData.setUserId(userIdFromRestApiObject);
                        wbEngineData.setTimeStamp(object.getLong("serverTime"));
                        // valueOf throws for a type with no matching ActionType. The return below
                        // exits only this runnable, so the message is dropped with a warning and
                        // later messages are still handled.
                        try {
                            wbEngineData.setActionType(
                                    WhiteboardConstants.ActionType.valueOf(
                                            object.getString("type")));
                        } catch (IllegalArgumentException iae) {
                            Log.w(logTag,
                                    "unsupported action type: " + iae.getMessage());
                            return;
                        }

                        // DISCONNECT has no "data" payload to parse and is turned straight into a
                        // disconnect event.
                        if ((WhiteboardConstants.ActionType.DISCONNECT).equals(
                                wbEngineData.getActionType())) {
                            // readDeviceId throws when data.deviceId is missing, which drops the
                            // message.
                            final String deviceId = readDeviceId(object);
                            // A DISCONNECT that carries another user's id names that user and
                            // device. One that carries this user's own id is reported as another
                            // of this user's devices leaving.
                            if (!userId.equals(userIdFromRestApiObject)) {
                                eventBus.post(new IUserDisconnectedFromWhiteBoard() {
                                    @Override
                                    public Long getUserId() {
                                        return userIdFromRestApiObject;
                                    }

                                    @Override
                                    public String getDeviceId() {
                                        return deviceId;
                                    }
                                });
                            } else {
                                eventBus.post(new MyAnotherDeviceDisconnectedEvent() {
                                });
                            }
                        } else {
                            // Every other action needs a "data" object; without it getJSONObject
                            // throws and the message is dropped.
                            JSONObject dataRestApiObject = object.getJSONObject("data");
                            // The parser may return null, and then nothing is posted. Otherwise
                            // the filled WbEngineData object is itself the bus event.
                            wbEngineData = dataParser.parseEngineData(wbEngineData, dataRestApiObject);
                            if (wbEngineData != null) {
                                eventBus.post(wbEngineData);
                            }
                        }
                    } catch (JSONException je) {
                        // Any missing required field (userId, serverTime, type, data) drops the
                        // whole message with a warning.
                        Log.w(logTag, je.getMessage());
                    }
                }
            });
        }
    };

    /**
     * Handles "session" socket messages; each one needs type, userId and sessionId. The branches
     * are tested in order. The first three fire only for this user's own messages, UPDATEDATA
     * fires for any sender, and the last group takes every other user's message plus this user's
     * own EXPIRED or END_SESSION.
     */
    private Emitter.Listener sessionEventListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            businessExecutor.executeInBusinessThread(new Runnable() {

                @Override
                public void run() {
                    Log.d(logTag, "onSessionEvent");
                    final JSONObject object = (JSONObject) args[0];
                    Log.d(logTag, "onSessionEvent: " + object);
                    try {
                        // These three reads throw when a key is missing, and the catch then drops
                        // the message before any branch runs.
                        final String type = object.getString("type");
                        final Long userIdData = object.getLong("userId");
                        final Long sessionIdSocket = object.getLong("sessionId");
                        // Own JOINED configures the media layer. The call type comes from
                        // "service" (UNKNOWN if absent or unrecognised), conferenceId is passed as
                        // the login token (null if absent), and useRelay goes to setInitiator
                        // (false if absent). Then data.auto_call is posted as the call mode,
                        // defaulting to false.
                        if (userId.equals(userIdData) &&
                                WhiteboardConstants.SessionIndication.JOINED.toString().equals(
                                        type)) {
                            WhiteboardConstants.RtcCallType callType = parseRtcCallType(object);
                            mediaOperations.setCallType(callType);
                            String conferenceIdRestApiObject = getConferenceId(object);
                            mediaOperations.setLoginToken(conferenceIdRestApiObject);
                            boolean useRelayRestApiObject = isUsingRelay(object);
                            mediaOperations.setInitiator(useRelayRestApiObject);
                            final boolean autoCallRestApiObject = readAutoCall(object);
                            eventBus.post(new ISessionCallModeEvent() {
                                @Override
                                public boolean isAutoCall() {
                                    return autoCallRestApiObject;
                                }
                            });
                        } else if (userId.equals(userIdData) &&
                                WhiteboardConstants.SessionIndication.JOIN_ERROR.toString().equals(
                                        type)) {
                            // Own JOIN_ERROR reports failure for the session id carried in the
                            // message, which need not equal the engine's current sessionId.
                            eventBus.post(new IJoinSessionFailureEngineEvent() {
                                @Override
                                public Long getSessionId() {
                                    return sessionIdSocket;
                                }
                            });
                        } else if (userId.equals(userIdData) &&
                                WhiteboardConstants.SessionIndication.SERVER_DISCONNECT.toString().equals(
                                        type)) {
                            // Own SERVER_DISCONNECT is posted as an empty marker event.
                            eventBus.post(new IGotNewConnectionEngineEvent() {
                            });
                        } else if (WhiteboardConstants.SessionIndication.UPDATEDATA.toString().equals(
                                type)) {
                            // UPDATEDATA is handled whoever sent it; data.fromtime is required,
                            // and without it the message is dropped.
                            JSONObject data = object.getJSONObject("data");
                            final Long timeStamp = data.getLong("fromtime");
                            eventBus.post(new ISessionForceDataUpdateEngineEvent() {
                                @Override
                                public Long getUpdateTimeStamp() {
                                    return timeStamp;
                                }
                            });
                        } else if (!userId.equals(userIdData) ||
                                WhiteboardConstants.SessionIndication.EXPIRED.toString().equals(
                                        type) ||
                                WhiteboardConstants.SessionIndication.END_SESSION.toString().equals(
                                        type)) {
                            // The own-user cases above are already taken, so this branch sees
                            // every other user's message plus own EXPIRED and END_SESSION. Own
                            // messages of any other type match no branch and are ignored. For
                            // example, own WINDOW_FOCUS falls through, while another user's
                            // WINDOW_FOCUS reaches the focus handling below.
                            if (WhiteboardConstants.SessionIndication.JOINED.toString().equals(
                                    type)) {
                                // Another user's JOINED also updates call type and login token,
                                // but not the initiator flag. The media settings are applied
                                // before data.deviceId is read, so they stay in place even if a
                                // missing deviceId then drops the message.
                                WhiteboardConstants.RtcCallType callType = parseRtcCallType(object);
                                mediaOperations.setCallType(callType);
                                String conferenceIdRestApiObject = getConferenceId(object);
                                mediaOperations.setLoginToken(conferenceIdRestApiObject);
                                final String deviceIdRestApiObject = readDeviceId(object);
                                final boolean autoCallRestApiObject = readAutoCall(object);
                                eventBus.post(new IIndicationUserJoinedWhiteBoard() {
                                    @Override
                                    public String getOtherDeviceId() {
                                        return deviceIdRestApiObject;
                                    }

                                    @Override
                                    public boolean isAutoCall() {
                                        return autoCallRestApiObject;
                                    }
                                });
                            } else if (WhiteboardConstants.SessionIndication.INFORM_OTHERS.toString().equals(
                                    type)) {
                                // deviceId and callStatus are required and throw if absent; callId
                                // may be missing or JSON-null and then arrives as null.
                                final String deviceId = readDeviceId(object);
                                final String callId = readCallId(object);
                                final String callStatus = getCallStatus(object);
                                eventBus.post(new IIndicationInformOthersWhiteBoard() {
                                    @Override
                                    public String getDeviceId() {
                                        return deviceId;
                                    }

                                    @Override
                                    public String getCallId() {
                                        return callId;
                                    }

                                    @Override
                                    public String getOtherCallStatus() {
                                        return callStatus;
                                    }
                                });
                            } else if (WhiteboardConstants.SessionIndication.EXPIRED.toString().equals(
                                    type)) {
                                // EXPIRED and END_SESSION are posted with the message's session
                                // id, whether this user or another user sent them.
                                eventBus.post(new ISessionExpiredEngineEvent() {
                                    @Override
                                    public Long getSessionId() {
                                        return sessionIdSocket;
                                    }
                                });
                            } else if (WhiteboardConstants.SessionIndication.END_SESSION.toString().equals(
                                    type)) {
                                eventBus.post(new ISessionEndEngineEvent() {
                                    @Override
                                    public Long getSessionId() {
                                        return sessionIdSocket;
                                    }
                                });
                            } else if (WhiteboardConstants.SessionIndication.WINDOW_FOCUS.toString().equals(
                                    type)) {
                                // Focus changes are only reported when the local role is not
                                // STUDENT. A status other than JOIN or LEFT is ignored, and a
                                // missing data.status drops the message.
                                if (!"STUDENT".equals(UserRole.getRole())) {
                                    final JSONObject data = object.getJSONObject("data");
                                    String status = data.getString("status");

                                    if (WhiteboardConstants.FocusState.JOIN.toString().equals(
                                            status)) {
                                        eventBus.post(new IUserFocusJoinEvent() {
                                        });
                                    } else if (WhiteboardConstants.FocusState.LEFT.toString().equals(
                                            status)) {
                                        eventBus.post(new IUserFocusLeftEvent() {
                                        });
                                    }
                                }
                            } else if (WhiteboardConstants.SessionIndication.ON_PAGE_LEAVE.toString()
                                    .equals(type)) {
                                // A page-leave message without data.deviceId is dropped.
                                final String deviceId = readDeviceId(object);
                                eventBus.post(new PageLeaveEvent() {
                                    @Override
                                    public String getDeviceId() {
                                        return deviceId;
                                    }
                                });
                            }
                        }
                    } catch (JSONException je) {
                        // Once a required key is missing, the message goes no further; events
                        // already posted and media settings already applied stay in effect.
                        Log.w(logTag, je.getMessage());
                    }
                }
            });

        }
    };

    /**
     * Handles "videochat" socket messages on the business thread. All parsing and routing happen
     * in dispatchMediaEvent, and its JSON errors are logged here.
     */
    private Emitter.Listener mediaEventListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(logTag, "onMediaEvent");
                    final JSONObject object = (JSONObject) args[0];
                    try {
                        dispatchMediaEvent(object);
                    } catch (JSONException je) {
                        Log.w(logTag, je.getMessage());
                    }
                }
            });
        }
    };

    /**
     * Each socket connect posts a connected event, including reconnects after a temporary
     * disconnect.
     */
    private Emitter.Listener socketConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(logTag, "onSocketConnected socketId: " + socketSender.getRtcSocketId());
                    eventBus.post(new IWhiteBoardConnectedEngineEvent() {
                    });
                }
            });
        }
    };

    /**
     * A socket disconnect is reported as temporary, which is a different event from the full
     * disconnected event posted on socket errors.
     */
    private Emitter.Listener socketDisconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(logTag,
                            "onSocketDisconnected socketId: " + socketSender.getRtcSocketId());
                    eventBus.post(new IWhiteBoardTempDisconnected() {
                    });
                }
            });
        }
   };


    /**
     * Socket errors are reported as a full whiteboard disconnect.
     */
    private Emitter.Listener socketErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(logTag, "onSocketError socketId: " + socketSender.getRtcSocketId());
                    eventBus.post(new IWhiteBoardDisconnectedEngineEvent() {
                    });
                }
            });
        }
    };

    /**
     * Stores the identity used in outgoing REST bodies and by the socket handlers to tell this
     * user's messages from others'. userToken is only passed on to the session parser.
     */
    @Override
    public void setUserDetails(Long userId, String userName, String token) {
        this.userId = userId;
        this.userName = userName;
        this.userToken = token;
    }

    /**
     * A repeat request for the current session does nothing. For a different session the id is
     * always stored, but listeners are only added and the socket only opened when the sender
     * reports no live connection. For example, connect(5) followed by connect(7) while still
     * connected just changes sessionId to 7.
     */
    @Override
    public void connectWhiteBoard(Long sessionId) {
        Log.d(logTag, "connectWhiteBoard");
        if (this.sessionId != null && this.sessionId.equals(sessionId)) {
            Log.d(logTag, "socket already initialized");
        } else {
            this.sessionId = sessionId;
            if (!socketSender.isRtcConnected()) {
                socketSender.connectWhiteBoard(sessionId);
                // The listeners are attached before connectRtcSocket, so the first events,
                // including "connect", find their handlers in place.
                socketListener.addWhiteboardListener("whiteboard", whiteboardEventListener);
                socketListener.addWhiteboardListener("session", sessionEventListener);
                socketListener.addWhiteboardListener("videochat", mediaEventListener);
                socketListener.addWhiteboardListener("connect", socketConnectListener);
                socketListener.addWhiteboardListener("disconnect", socketDisconnectListener);
                socketListener.addWhiteboardListener("error", socketErrorListener);
                socketSender.connectRtcSocket();
            }
        }
    }

    /**
     * Clearing sessionId means a later connectWhiteBoard for the same session reconnects instead
     * of being skipped. The same six event/listener pairs added in connectWhiteBoard are removed
     * before the socket is closed.
     */
    @Override
    public void disconnectWhiteBoard() {
        this.sessionId = null;
        socketListener.removeWhiteboardListener("whiteboard", whiteboardEventListener);
        socketListener.removeWhiteboardListener("session", sessionEventListener);
        socketListener.removeWhiteboardListener("videochat", mediaEventListener);
        socketListener.removeWhiteboardListener("connect", socketConnectListener);
        socketListener.removeWhiteboardListener("disconnect", socketDisconnectListener);
        socketListener.removeWhiteboardListener("error", socketErrorListener);
        socketSender.disconnectWhiteBoard();
    }

    @Override
    public boolean isWhiteBoardConnected() {
        return socketSender.isRtcConnected();
    }

    /**
     * Serializes one whiteboard action into the short-key JSON format and sends it on
     * "whiteboard". The top-level keys userId, serverTime and type match the ones
     * whiteboardEventListener reads from incoming messages.
     */
    @Override
    public void sendWhiteBoardData(WbEngineData wbEngineData) {
        //Now writing data to JSON Object
        JSONObject dataJSONObject;
        try {
            dataJSONObject = new JSONObject();
            dataJSONObject.put("userId", wbEngineData.getUserId());
            dataJSONObject.put("serverTime", wbEngineData.getTimeStamp());
            dataJSONObject.put("type", wbEngineData.getActionType());

            // data for different action types
            WbComponentEngineData data = wbEngineData.getComponentData();
            // getComponentData must not return null; it is dereferenced for every action type.
            JSONObject componentData = new JSONObject();

            // "_ts" takes the component's relative time and is written for board actions and
            // shapes alike.
            componentData.put("_ts", data.getRelativeTime());
            // The five board-level actions carry only board index, board sequence and the action
            // itself as "t", with no shape fields.
            if (WhiteboardConstants.ActionType.CREATEBOARD.equals(
                    wbEngineData.getActionType()) || WhiteboardConstants.ActionType.CHANGEBOARD.equals(
                    wbEngineData.getActionType()) || WhiteboardConstants.ActionType.MOVEBOARD.equals(
                    wbEngineData.getActionType()) || WhiteboardConstants.ActionType.DELETEBOARD.equals(
                    wbEngineData.getActionType()) || WhiteboardConstants.ActionType.REMOVEALL.equals(
                    wbEngineData.getActionType())) {
                //adding Board Data
                componentData.put("bi", data.getBoardIndex());
                componentData.put("bs", data.getBoardSequence());
                componentData.put("t", wbEngineData.getActionType());
            } else {
                // For every other action, "t" holds the shape type instead of the action; the
                // shape writers then add their own keys.
                componentData.put("t", data.getShapeType());
                // DRAW and ERASER send a point list, the six two-point shapes send start and end
                // points, TEXT adds its text and IMAGE adds server id and image URL.
                switch (data.getShapeType()) {
                    case DRAW:
                    case ERASER:
                        writeDrawComponent(componentData, data);
                        break;
                    case ARC:
                    case LINE:
                    case TRIANGLE:
                    case RIGHTTRIANGLE:
                    case ELLIPSE:
                    case RECT:
                        writeShapeComponent(componentData, data);
                        break;
                    case TEXT:
                        writeTextComponent(componentData, data);
                        break;
                    case IMAGE:
                        writeImageComponent(componentData, data);
                        break;
                    // A shape type outside these cases sends only "_ts" and "t".
                    default:
                        break;
                }
            }
            dataJSONObject.put("data", componentData);
            // send data to server
            socketSender.sendRtcData("whiteboard", dataJSONObject);
        } catch (JSONException je) {
            // A JSON error stops the send; nothing is reported beyond a debug log.
            Log.d(logTag, "whiteBoard data send failure: " + je.getMessage());
        }
    }

    /**
     * Requests one page of upcoming sessions. start and size are passed through as the paging
     * window, the current device time is sent along, and userId appears in two positions of the
     * request.
     */
    @Override
    public void getUpcomingSessions(int start, int size) {

        SessionRestInterface sri = ServiceGenerator.createService(
                SessionRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);

        HttpCall<JSONObject> upcomingSessionHttpCall = sri.getUserScheduledUpcomingSessions(
                userId, Long.valueOf(System.currentTimeMillis()), userId, start, size);

        BaseJsonHttpCallBack httpCallBackUpcomingSession = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject response, long serverTime) {
                try {
                    // A missing sessionsInfoRes array, or a missing currentSystemTime, turns the
                    // whole reply into a failure event.
                    JSONArray sessionArray = response.getJSONArray("sessionsInfoRes");
                    List<SessionData> sessionList = new ArrayList<>();
                    // Entries that the parser returns as null are skipped, so the posted list can
                    // be shorter than the array, or empty; an empty list still counts as success.
                    for (int index = 0; index < sessionArray.length(); index++) {
                        JSONObject sessionData = sessionArray.getJSONObject(index);
                        SessionData session = dataParser.parseSessionData(sessionData, userToken);
                        if (session != null) {
                            sessionList.add(session);
                        }
                    }
                    // The server time in the event comes from the body field, not from the
                    // serverTime argument the callback receives.
                    final Long serverTimeFromRestApiObject = response.getLong("currentSystemTime");
                    eventBus.post(new IGetUpcomingSessionSuccessEngineEvent() {
                        @Override
                        public List<SessionData> getSessions() {
                            return sessionList;
                        }

                        @Override
                        public Long getServerTime() {
                            return serverTimeFromRestApiObject;
                        }
                    });
                } catch (JSONException je) {
                    eventBus.post(new IGetUpcomingSessionFailedEngineEvent() {
                    });
                    Log.d(logTag, je.getMessage());
                }
            }

            @Override
            protected void handleError(String errMessage) {
                // Transport or server errors post the same empty failure event as parse errors;
                // the error text is dropped.
                eventBus.post(new IGetUpcomingSessionFailedEngineEvent() {
                });
            }
        };
        // As in every REST method in this class, the auth-status filter is added before the call
        // is enqueued.
        httpCallBackUpcomingSession.addFilter(filterFactory.createAuthStatusFilter());
        upcomingSessionHttpCall.enqueue(httpCallBackUpcomingSession);
    }

    /**
     * Makes no network call: it re-attaches the media listener and immediately posts success for
     * the given id.
     */
    @Override
    public void joinSession(final Long sessionIdOfSession) {
        mediaOperations.setMediaListener(mediaListener);
        eventBus.post(new IJoinSessionSuccessEngineEvent() {
            @Override
            public Long getSessionId() {
                return sessionIdOfSession;
            }
        });
    }

    /**
     * Sends END_SESSION on the session channel with reason MANUAL; other users receive it through
     * the END_SESSION branch of sessionEventListener.
     */
    @Override
    public void sendEndSessionIndication(final Long sessionId) {
        try {
            JSONObject sendObject = new JSONObject();
            sendObject.put("context", "session");
            sendObject.put("type", WhiteboardConstants.SessionIndication.END_SESSION);
            JSONObject object = new JSONObject();
            object.put("reason", WhiteboardConstants.EndSessionReason.MANUAL);
            sendObject.put("data", object);
            socketSender.sendRtcData("session", sendObject);
        } catch (JSONException e) {
            Log.w(logTag, e.getMessage());
        }
    }

    /**
     * Asks the platform server to end the session for this user. The result is only logged; no
     * event is posted on success or on failure.
     */
    @Override
    public void endSession(Long sessionId) {

        SessionRestInterface sessionRestInterface =
                ServiceGenerator.createService(
                        SessionRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        JsonObject sendObject = new JsonObject();
        sendObject.addProperty("sessionId", sessionId);
        sendObject.addProperty("userId", userId);
        sendObject.addProperty("callingUserId", userId);

        // web API call to end session
        HttpCall<JSONObject> jsonHttpCall = sessionRestInterface.endSession(sendObject);

        BaseJsonHttpCallBack callback = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject response, long serverTime) {
                Log.d(logTag, "endSession: " + response);
            }

            @Override
            protected void handleError(String errMessage) {
                Log.d(logTag, "endSession failure: " + errMessage);
            }
        };
        callback.addFilter(filterFactory.createAuthStatusFilter());
        jsonHttpCall.enqueue(callback);
    }

    /**
     * The deviceId argument is sent as "callId", while data.deviceId is this device's UUID. These
     * are the deviceId, callId and callStatus keys that the INFORM_OTHERS branch reads on the
     * receiving side.
     */
    @Override
    public void sendInformOtherInd(final String deviceId, final String callStatus) {
        Log.d(logTag, "sendInformOtherInd");
        JSONObject sendObject;
        try {
            sendObject = new JSONObject();
            sendObject.put("context", "session");
            sendObject.put("type", WhiteboardConstants.SessionIndication.INFORM_OTHERS);
            JSONObject data = new JSONObject();
            data.put("deviceId", PlatformFactory.getDeviceUuidFactory().getDeviceUuid());
            data.put("deviceType", AppConstants.DeviceType.ANDROID);
            data.put("callStatus", callStatus);
            data.put("callId", deviceId);
            sendObject.put("data", data);
            socketSender.sendRtcData("session", sendObject);
        } catch (JSONException e) {
            Log.w(logTag, e.getMessage());
        }
    }

    /**
     * Announces this device on the session channel along with its device and network details.
     */
    @Override
    public void sendJoinIndication() {
        Log.d(logTag, "sendJoinIndication");
        JSONObject sendObject;
        try {
            sendObject = new JSONObject();
            sendObject.put("context", "session");
            sendObject.put("type", WhiteboardConstants.SessionIndication.JOIN);
            JSONObject data = new JSONObject();

            data.put("deviceId", PlatformFactory.getDeviceUuidFactory().getDeviceUuid());
            data.put("deviceType", AppConstants.DeviceType.ANDROID);
            data.put("networkType", network.getNetworkType());
            data.put("networkOperator", network.getNetworkProvider());
            // The device name is the manufacturer and model joined by one space.
            data.put("deviceName", Build.MANUFACTURER + " " + Build.MODEL);
            // Screen size is sent as text with " inches" appended.
            data.put("screenSize", engineUtility.getScreensize() + " inches");
            // "service" is the call type the media layer holds at that moment, which a JOINED
            // message handled earlier may have set.
            data.put("service", mediaOperations.getCallType());
            sendObject.put("data", data);
            socketSender.sendRtcData("session", sendObject);
        } catch (JSONException e) {
            Log.w(logTag, e.getMessage());
        }
    }

    /**
     * END_CALL carries this device's UUID and the call id. The peer's END_CALL branch posts an
     * end-call event only when the sender is another user.
     */
    @Override
    public void endCall(final Long sessionId, final String callId) {

        Log.d(logTag, "endCall");
        JSONObject sendObject;
        try {
            sendObject = new JSONObject();
            sendObject.put("type", "END_CALL");
            sendObject.put("context", "videochat");
            JSONObject data = new JSONObject();
            data.put("deviceId", PlatformFactory.getDeviceUuidFactory().getDeviceUuid());
            data.put("callId", callId);
            sendObject.put("data", data);
            socketSender.sendRtcData("videochat", sendObject);
        } catch (JSONException e) {
            Log.w(logTag, e.getMessage());
        }
    }

    /**
     * auto is echoed in the message so that the receiver's LINE_BUSY branch can read it back
     * through isAutoRequest.
     */
    @Override
    public void sendLineBusy(final Long sessionId, final String callId, final boolean auto) {

        Log.d(logTag, "sendLineBusy");
        JSONObject sendObject;
        try {
            sendObject = new JSONObject();
            sendObject.put("type", "LINE_BUSY");
            sendObject.put("context", "videochat");
            JSONObject data = new JSONObject();
            data.put("deviceId", PlatformFactory.getDeviceUuidFactory().getDeviceUuid());
            data.put("callId", callId);
            data.put("auto", auto);
            sendObject.put("data", data);
            socketSender.sendRtcData("videochat", sendObject);
        } catch (JSONException e) {
            Log.w(logTag, e.getMessage());
        }
    }

    /**
     * Sends OTHER_USER_ERROR with callId and retry. The receiving branch requires retry, so this
     * message always satisfies it.
     */
    @Override
    public void sendCallError(String callId, boolean retry) {

        Log.d(logTag, "sendCallError");
        JSONObject sendObject;
        try {
            sendObject = new JSONObject();
            sendObject.put("type", "OTHER_USER_ERROR");
            sendObject.put("context", "videochat");
            JSONObject data = new JSONObject();
            data.put("callId", callId);
            data.put("retry", retry);
            sendObject.put("data", data);
            socketSender.sendRtcData("videochat", sendObject);
        } catch (JSONException e) {
            Log.w(logTag, e.getMessage());
        }
    }

    /**
     * INIT_CALL marks the call as audio only. The receiver posts it as an init event for any
     * sender.
     */
    @Override
    public void sendInitCall( final Long sessionId, final String callId) {

        Log.d(logTag, "sendInitCall");
        JSONObject sendObject;
        try {
            sendObject = new JSONObject();
            sendObject.put("type", "INIT_CALL");
            sendObject.put("context", "videochat");
            JSONObject data = new JSONObject();
            data.put("audioOnly", true);
            data.put("type", "ONLY_AUDIO");
            sendObject.put("data", data);
            // callId is added after data has already been put into sendObject. put keeps the same
            // object reference, so the message sent still contains callId.
            data.put("callId", callId);
            sendObject.put("data", data);
            socketSender.sendRtcData("videochat", sendObject);
        } catch (JSONException e) {
            Log.w(logTag, e.getMessage());
        }
    }

    /**
     * CALL_CONNECTED carries only the call id; receivers post it for any sender.
     */
    @Override
    public void sendCallConnected(final Long sessionId, final String callId) {

        Log.d(logTag, "sendCallConnected");
        JSONObject sendObject;
        try {
            sendObject = new JSONObject();
            sendObject.put("type", "CALL_CONNECTED");
            sendObject.put("context", "videochat");
            JSONObject data = new JSONObject();
            data.put("callId", callId);
            sendObject.put("data", data);
            socketSender.sendRtcData("videochat", sendObject);
        } catch (JSONException e) {
            Log.w(logTag, e.getMessage());
        }
    }

    /**
     * Stops the local media call only. Nothing goes over the socket; endCall is what tells the
     * peer.
     */
    @Override
    public void endMediaCall() {
        Log.d(logTag, "endMediaCall");
        mediaOperations.stopCall();
    }

    /**
     * Requests an audio call from the other side. auto and force are read back by the receiver's
     * REQUEST_AUDIO_CALL branch, together with this device's UUID.
     */
    @Override
    public void startCall(final boolean auto, final boolean force) {

        Log.d(logTag, "startCall");
        JSONObject sendObject;
        try {
            sendObject = new JSONObject();
            sendObject.put("type", "REQUEST_AUDIO_CALL");
            sendObject.put("context", "videochat");
            JSONObject data = new JSONObject();
            data.put("deviceId", PlatformFactory.getDeviceUuidFactory().getDeviceUuid());
            data.put("type", "ONLY_AUDIO");
            data.put("auto", auto);
            data.put("force", force);
            sendObject.put("data", data);
            socketSender.sendRtcData("videochat", sendObject);
        } catch (JSONException e) {
            Log.w(logTag, e.getMessage());
            // A JSON failure while building the request is posted as a non-retryable
            // UNKNOWN_ERROR, the same event used by acceptCall and rejectCall.
            eventBus.post(new ICallConnectionErrorEvent() {
                @Override
                public boolean isRetry() {
                    return false;
                }

                @Override
                public String getReason() {
                    return WhiteboardConstants.CallErrorType.UNKNOWN_ERROR.toString();
                }
            });
        }
    }

    /**
     * Hands initiator unchanged to the media layer; the media listener attached in onStart and
     * joinSession receives the callbacks that follow.
     */
    @Override
    public void startMediaCall(boolean initiator) {
        Log.d(logTag, "startMediaCall : isInitiator: " + initiator);
        mediaOperations.startCall(initiator);
    }

    /**
     * ACCEPTED_AUDIO_CALL carries this device's UUID and the call id. The receiving branch uses
     * the sender's userId to tell the peer's acceptance from this user's own.
     */
    @Override
    public void acceptCall(final String callId) {

        Log.d(logTag, "acceptCall");
        JSONObject sendObject;
        try {
            sendObject = new JSONObject();
            sendObject.put("type", "ACCEPTED_AUDIO_CALL");
            sendObject.put("context", "videochat");
            JSONObject data = new JSONObject();
            data.put("deviceId", PlatformFactory.getDeviceUuidFactory().getDeviceUuid());
            data.put("callId", callId);
            sendObject.put("data", data);
            socketSender.sendRtcData("videochat", sendObject);
        } catch (JSONException e) {
            Log.w(logTag, e.getMessage());
            eventBus.post(new ICallConnectionErrorEvent() {
                @Override
                public boolean isRetry() {
                    return false;
                }

                @Override
                public String getReason() {
                    return WhiteboardConstants.CallErrorType.UNKNOWN_ERROR.toString();
                }
            });
        }
    }

    /**
     * The receiving REQUEST_DECLINED branch posts a non-retryable decline without checking who
     * sent it.
     */
    @Override
    public void rejectCall(final String callId) {

        Log.d(logTag, "rejectCall");
        JSONObject sendObject;
        try {
            sendObject = new JSONObject();
            sendObject.put("type", "REQUEST_DECLINED");
            sendObject.put("context", "videochat");
            JSONObject data = new JSONObject();
            data.put("deviceId", PlatformFactory.getDeviceUuidFactory().getDeviceUuid());
            data.put("callId", callId);
            sendObject.put("data", data);
            socketSender.sendRtcData("videochat", sendObject);
        } catch (JSONException e) {
            Log.w(logTag, e.getMessage());
            eventBus.post(new ICallConnectionErrorEvent() {
                @Override
                public boolean isRetry() {
                    return false;
                }

                @Override
                public String getReason() {
                    return WhiteboardConstants.CallErrorType.UNKNOWN_ERROR.toString();
                }
            });
        }
    }

    /**
     * Fetches the user's latest active session. An unparseable session is a failure, just like a
     * missing sessionRes.
     */
    @Override
    public void getLatestSession() {
        // get SessionRestInterface
        SessionRestInterface sri = ServiceGenerator.createService(SessionRestInterface.class,
                ServerAddresses.PLATFORM_BASE_URL);
        HttpCall<JSONObject> httpCall = sri.getUserLatestActiveSession(userId);

        BaseJsonHttpCallBack httpCallBackLatestSession = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject response, long serverTime) {
                try {
                    JSONObject sessionObject = response.getJSONObject(
                            "sessionRes");
                    final SessionData session = dataParser.parseSessionData(sessionObject, userToken);
                    // currentSystemTime is read before the null check, so a reply without it fails
                    // even when the session itself parsed.
                    final Long serverTimeFromRestApiObject = response.getLong("currentSystemTime");
                    if (session == null) {
                        eventBus.post(new IGetLatestSessionFailureEvent() {
                        });
                    } else {
                        eventBus.post(new IGetLatestSessionSuccessEvent() {
                            @Override
                            public SessionData getSessionData() {
                                return session;
                            }

                            @Override
                            public Long getServerTime() {
                                return serverTimeFromRestApiObject;
                            }
                        });
                    }

                } catch (JSONException je) {
                    Log.w(logTag, je.getMessage());
                    eventBus.post(new IGetLatestSessionFailureEvent() {
                    });
                }
            }

            @Override
            protected void handleError(String errMessage) {
                eventBus.post(new IGetLatestSessionFailureEvent() {
                });
            }
        };
        httpCallBackLatestSession.addFilter(filterFactory.createAuthStatusFilter());
        httpCall.enqueue(httpCallBackLatestSession);
    }

    /**
     * Shares the chosen number with the session as ACTIVE_SESSION_NO; sessionId is not written
     * into the message.
     */
    @Override
    public void sendActiveNumber(final Long sessionId, String number) {
        Log.d(logTag, "sendActiveNumber");
        JSONObject sendObject;
        try {
            sendObject = new JSONObject();
            sendObject.put("context", "session");
            sendObject.put("type", WhiteboardConstants.SessionIndication.ACTIVE_SESSION_NO);
            JSONObject data = new JSONObject();
            data.put("number", number);
            sendObject.put("data", data);
            socketSender.sendRtcData("session", sendObject);
        } catch (JSONException e) {
            Log.w(logTag, e.getMessage());
        }
    }

    /**
     * Changes the caller's object: its nested "data" gets callId set to the deviceId argument
     * before the object is sent on the given context.
     */
    @Override
    public void sendMediaDataToOtherUser(String context, JSONObject jsonObject, String deviceId) {
        try {
            // An object without "data" throws here, so nothing is sent and only a warning is
            // logged.
            jsonObject.getJSONObject("data").put("callId", deviceId);
            socketSender.sendRtcData(context, jsonObject);
        } catch (JSONException je) {
            Log.w(logTag, je.getMessage());
        }
    }

    /**
     * Reads rtcServerAddress at call time, so it targets the session's data server only after
     * getRtcServerAddresses has succeeded; before that it uses the default whiteboard URL.
     */
    @Override
    public void fetchWhiteboardHistoryData(Long startTime, Long endTime) {
        SessionRestInterface sri = ServiceGenerator.createService(SessionRestInterface.class,
                rtcServerAddress);
        WhiteBoardDataFetchTask task = new WhiteBoardDataFetchTask(startTime, userId, endTime, sri, eventBus);
        // The task runs on the resource thread and reports through the bus it was given. Its
        // Future replaces any earlier one, without cancelling it.
        dataFetchFuture = businessExecutor.submitInResourceThread(task);
    }

    @Override
    public void uploadImage(String filePath, String identifier, BucketUploadObject uploadObject) {
        File imageFile = new File(filePath);
        // Each upload callback is reposted as a bus event carrying the identifier, so subscribers
        // can match progress, success and failure to the upload they started.
        fileUploadUtility.uploadFileToBucket(imageFile, identifier, uploadObject,
                new IFileUploadCallBack() {
                    @Override
                    public void onFileUploadInitialized(String identifier) {
                        final String identifierFromRestApiObject = identifier;
                        eventBus.post(new IImageUploadInitializedEvent() {
                            @Override
                            public String getIdentifier() {
                                return identifierFromRestApiObject;
                            }
                        });
                    }

                    @Override
                    public void updateFileUploadProgress(String identifier, int progress) {
                        final String identifierFromRestApiObject = identifier;
                        final int progressFromRestApiObject = progress;
                        eventBus.post(new IWhiteboardImageUploadProgressEvent() {
                            @Override
                            public String getIdentifier() {
                                return identifierFromRestApiObject;
                            }


                            @Override
                            public int getProgress() {
                                return progressFromRestApiObject;
                            }
                        });
                    }

                    @Override
                    public void onFileUploadSuccess(String identifier) {
                        final String identifierFromRestApiObject = identifier;
                        eventBus.post(new IWhiteboardImageUploadSuccessEvent() {
                            @Override
                            public String getIdentifier() {
                                return identifierFromRestApiObject;
                            }
                        });
                    }

                    @Override
                    public void onFileUploadFailure(String identifier) {
                        final String identifierFromRestApiObject = identifier;
                        eventBus.post(new IWhiteboardImageUploadFailureEvent() {
                            @Override
                            public String getIdentifier() {
                                return identifierFromRestApiObject;
                            }
                        });
                    }
                });
    }

    /**
     * Registers a multipart upload with the platform server. The reply's BucketUploadObject is the
     * type that uploadImage accepts. Success and failure both carry fileName, so a subscriber can
     * tell concurrent uploads apart.
     */
    @Override
    public void sendUploadImageInit(String content, final String fileName, Long fileSize) {
        SessionRestInterface sessionRestInterface = ServiceGenerator.createService(
                SessionRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        JsonObject uploadInitObject = new JsonObject();
        uploadInitObject.addProperty("name", fileName);// FILE NAME
        uploadInitObject.addProperty("size", fileSize);// TOTAL FILE SIZE
        uploadInitObject.addProperty("type", content);// TYPE OF FILE
        uploadInitObject.addProperty("uploadType", "MULTIPART");
        uploadInitObject.addProperty("userId", userId);
        uploadInitObject.addProperty("callingUserId", userId);

        HttpCall httpCall = sessionRestInterface.initFileUpload(uploadInitObject);
        BaseHttpCallBack<BucketUploadObject> initUploadProcessResponse =
                new BaseHttpCallBack<BucketUploadObject>() {
                    @Override
                    protected void handleResponse(BucketUploadObject innerResponse, long serverTime) {
                        // The upload object and file name are captured as final locals so the
                        // event returns them no matter when a subscriber reads it.
                        final BucketUploadObject uploadFromRestApi = innerResponse;
                        final String fileNameFromRestApi = fileName;
                        Log.d(logTag, "sendUploadImageInit: " + innerResponse);
                        eventBus.post(new IImageUploadInitSuccessEvent() {
                            @Override
                            public BucketUploadObject getUploadObject() {
                                return uploadFromRestApi;
                            }

                            @Override
                            public String getFileName() {
                                return fileNameFromRestApi;
                            }
                        });
                    }

                    @Override
                    protected void handleError(String errMessage) {
                        final String fileNameFromRestApi = fileName;
                        eventBus.post(new IImageUploadInitFailedEvent() {

                            @Override
                            public String getFileName() {
                                return fileNameFromRestApi;
                            }
                        });
                    }
                };
        initUploadProcessResponse.addFilter(filterFactory.createAuthStatusFilter());
        httpCall.enqueue(initUploadProcessResponse);
    }

    /**
     * Reports an upload state for the file named by fileName, which is sent as "id". Success is
     * only logged; failure posts an event carrying the file name.
     */
    @Override
    public void sendUploadImageStateIndication(
            WhiteboardConstants.ImageUploadState whiteboardImageUploadState, final String fileName) {
        SessionRestInterface sessionRestInterface = ServiceGenerator.createService(
                SessionRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        JsonObject stateIndication = new JsonObject();
        stateIndication.addProperty("id", fileName);// FILE NAME
        stateIndication.addProperty("state", whiteboardImageUploadState.toString());// FILE UPLOAD STATE:
        stateIndication.addProperty("callingUserId", userId);
        HttpCall<JSONObject> httpCall = sessionRestInterface.changeFileState(stateIndication);

        BaseJsonHttpCallBack uploadStateIndication = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject response, long serverTime) {
                Log.d(logTag, "sendUploadImageStateIndication: " + response);

            }

            @Override
            protected void handleError(String errMessage) {
                final String fileNameFromRestApi = fileName;
                eventBus.post(new IImageUploadStateIndFailureEvent() {
                    @Override
                    public String getFileName() {
                        return fileNameFromRestApi;
                    }
                });
            }
        };
        uploadStateIndication.addFilter(filterFactory.createAuthStatusFilter());
        httpCall.enqueue(uploadStateIndication);
    }

    /**
     * Asks for a download URL for an uploaded file. The path argument comes back as the event's
     * file name, and a reply without "url" counts as failure.
     */
    @Override
    public void fetchUploadedImageUrl(int version, final String path) {
        SessionRestInterface sessionRestInterface = ServiceGenerator.createService(
                SessionRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        HttpCall<JSONObject> httpCall = sessionRestInterface.fetchDownloadUrl(userId, version, path);

        BaseJsonHttpCallBack downLoadUrlGiver = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject response, long serverTime) {
                Log.d(logTag, "fetchUploadedImageUrl: " + response);
                try {
                    final String fileNameFromRestApi = path;
                    String downLoadUrl = response.getString("url");
                    final String downloadUrlFromRestApi = downLoadUrl;
                    eventBus.post(new IImageUploadUrlFetchSuccessEvent() {
                        @Override
                        public String getUrl() {
                            return downloadUrlFromRestApi;
                        }

                        @Override
                        public String getFileName() {
                            return fileNameFromRestApi;
                        }
                    });
                } catch (JSONException je) {
                    final String fileNameFromRestApi = path;
                    Log.w(logTag, je.getMessage());
                    eventBus.post(new IImageUploadUrlFetchFailureEvent() {
                        @Override
                        public String getFileName() {
                            return fileNameFromRestApi;
                        }
                    });
                }
            }

            @Override
            protected void handleError(String errMessage) {
                final String fileNameFromRestApi = path;
                eventBus.post(new IImageUploadUrlFetchFailureEvent() {
                    @Override
                    public String getFileName() {
                        return fileNameFromRestApi;
                    }
                });
            }
        };
        downLoadUrlGiver.addFilter(filterFactory.createAuthStatusFilter());
        httpCall.enqueue(downLoadUrlGiver);
    }

    /**
     * Sends WINDOW_FOCUS with status LEFT and reason IN_PHONE_CALL or UNKNOWN. A receiver whose
     * role is not STUDENT sees it as a focus-left event.
     */
    @Override
    public void sendUserNotOnScreen(boolean isPhoneCallActive) {
        Log.d(logTag, "sendUserNotOnScreen");
        JSONObject sendObject;
        try {
            sendObject = new JSONObject();
            sendObject.put("context", "session");
            sendObject.put("type", WhiteboardConstants.SessionIndication.WINDOW_FOCUS);
            JSONObject data = new JSONObject();
            data.put("status", WhiteboardConstants.FocusState.LEFT);

            if (isPhoneCallActive) {
                data.put("reason", WhiteboardConstants.FocusLeaveReason.IN_PHONE_CALL);
            } else {
                data.put("reason", WhiteboardConstants.FocusLeaveReason.UNKNOWN);
            }

            sendObject.put("data", data);
            socketSender.sendRtcData("session", sendObject);
        } catch (JSONException e) {
            Log.w(logTag, e.getMessage());
        }

    }

    /**
     * Sends WINDOW_FOCUS with status JOIN and no reason field. A receiver whose role is not
     * STUDENT sees it as a focus-join event.
     */
    @Override
    public void sendUserOnScreen() {
        Log.d(logTag, "sendUserOnScreen");
        JSONObject sendObject;
        try {
            sendObject = new JSONObject();
            sendObject.put("context", "session");
            sendObject.put("type", WhiteboardConstants.SessionIndication.WINDOW_FOCUS);
            JSONObject data = new JSONObject();
            data.put("status", WhiteboardConstants.FocusState.JOIN);
            sendObject.put("data", data);
            socketSender.sendRtcData("session", sendObject);
        } catch (JSONException e) {
            Log.w(logTag, e.getMessage());
        }
    }

    /**
     * Passes signalling from the socket into the media layer. A JSON error drops that signal and
     * is logged at debug level only.
     */
    @Override
    public void sendDataToMediaClient(String type, JSONObject jsonObject) {
        try {
            mediaOperations.sendSignal(type, jsonObject);
        } catch (JSONException je) {
            Log.d(logTag, je.getMessage());
        }
    }

    /**
     * Success needs a "callSid" in the response. A missing key raises JSONException and is
     * reported as failure with PhoneCallError.UNKNOWN; a server or transport error is reported
     * with the server's errorCode (or the error text).
     */
    @Override
    public void connectCSCall(Long sessionId) {
        SessionRestInterface sessionRestInterface =
                ServiceGenerator.createService(
                        SessionRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        JsonObject sendObject = new JsonObject();
        sendObject.addProperty("sessionId", sessionId);
        // The body names the user only as callingUserId, taken from the stored userId.
        sendObject.addProperty("callingUserId", userId);

        HttpCall<JSONObject> httpCall = sessionRestInterface.connectSessionCall(sendObject);
        BaseJsonHttpCallBack baseJsonHttpCallBackCSCall = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject response, long serverTime) {
                Log.d(logTag, "connectCSCall: " + response);
                try {
                    if (response.getString("callSid") != null) {
                        eventBus.post(new ISessionCSCallSuccessEvent() {
                        });
                    } else {
                        eventBus.post(new ISessionCSCallFailureEvent() {
                            @Override
                            public String getErrorCode() {
                                return WhiteboardConstants.PhoneCallError.UNKNOWN.toString();
                            }
                        });
                    }
                } catch (JSONException je) {
                    Log.w(logTag, je.getMessage());
                    eventBus.post(new ISessionCSCallFailureEvent() {
                        @Override
                        public String getErrorCode() {
                            return WhiteboardConstants.PhoneCallError.UNKNOWN.toString();
                        }
                    });
                }
            }

            @Override
            protected void handleError(String errMessage) {
                eventBus.post(new ISessionCSCallFailureEvent() {
                    @Override
                    public String getErrorCode() {
                        return errMessage;
                    }
                });
            }
        };
        baseJsonHttpCallBackCSCall.addFilter(filterFactory.createAuthStatusFilter());
        httpCall.enqueue(baseJsonHttpCallBackCSCall);
    }

    /**
     * cancel(true) also interrupts the task if it is already running. The call does nothing when
     * no fetch was ever started.
     */
    @Override
    public void cancelWhiteboardDataFetch() {
        if (dataFetchFuture != null) {
            dataFetchFuture.cancel(true);
        }
    }

    /**
     * Unmute maps to resuming the media call and mute to pausing it; no socket message is sent for
     * either.
     */
    @Override
    public void unmuteAudio() {
        mediaOperations.resumeCall();
    }

    @Override
    public void muteAudio() {
        mediaOperations.pauseCall();
    }

    @Override
    public void getRtcServerAddresses(final Long sessionIdRest) {
        // get SessionRestInterface
        SessionRestInterface sri = ServiceGenerator.createService(SessionRestInterface.class,
                ServerAddresses.PLATFORM_BASE_URL);
        HttpCall<JSONObject> httpCall = sri.getNodeServer(sessionIdRest);

        BaseJsonHttpCallBack httpCallBackNodeServer = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject response, long serverTime) {

                try {
                    final long serverTimeFromRestApi = serverTime;
                    final Long sessionIdFromRestApi = sessionIdRest;
                    // isNull is true both for a missing key and for a JSON null, so either one
                    // selects the default host.
                    if (response.isNull("socketServerIp")) {
                        socketSender.setHost(ServerAddresses.URL_AUTHORITY_FOR_WHITEBOARD);
                    } else {
                        String whiteboardServerAddress = response.getString("socketServerIp");
                        socketSender.setHost(whiteboardServerAddress);
                    }

                    if (response.isNull("socketServerPort")) {
                        socketSender.setRtcPort(-1);
                    } else {
                        int whiteboardPort = response.getInt("socketServerPort");
                        socketSender.setRtcPort(whiteboardPort);
                    }

                    if (response.isNull("dataSourceServerIp")) {
                        rtcServerAddress = ServerAddresses.BASE_URL_WHITEBOARD;
                    } else {
                        String whiteboardDataSource = response.getString("dataSourceServerIp");
                        // scheme: https unless norsanix.socket.scheme says otherwise (a local data server)
                        rtcServerAddress = System.getProperty("norsanix.socket.scheme", "https") + "://" + whiteboardDataSource;
                    }

                    // The port is appended even when the default address was kept. For example, a
                    // null dataSourceServerIp with port 9000 gives the default URL followed by
                    // ":9000".
                    if (!response.isNull("dataSourceServerPort")) {
                        int whiteboardDataSourcePort = response.getInt("dataSourceServerPort");
                        rtcServerAddress += ":" + whiteboardDataSourcePort;
                        Log.d(logTag, "mRtcServerAddress: " + rtcServerAddress);
                    }
                    // Success carries the callback's serverTime argument and the requested session
                    // id, not values read from the body.
                    eventBus.post(new IRtcServerDetailSuccessEvent() {
                        @Override
                        public long getServerTime() {
                            return serverTimeFromRestApi;
                        }

                        @Override
                        public Long getSessionId() {
                            return sessionIdFromRestApi;
                        }
                    });
                } catch (JSONException je) {
                    // Any value that cannot be read fails the join for this session; host or port
                    // already given to the socket sender stay in effect.
                    Log.w(logTag, "getRtcServerAddresses: " + je.getMessage());
                    eventBus.post(new IJoinSessionFailureEngineEvent() {
                        @Override
                        public Long getSessionId() {
                            return sessionIdRest;
                        }
                    });
                }
            }

            @Override
            protected void handleError(String errMessage) {
                Log.w(logTag, "getRtcServerAddresses: " + errMessage);
                eventBus.post(new IJoinSessionFailureEngineEvent() {
                    @Override
                    public Long getSessionId() {
                        return sessionIdRest;
                    }
                });
            }
        };
        httpCallBackNodeServer.addFilter(filterFactory.createAuthStatusFilter());
        httpCall.enqueue(httpCallBackNodeServer);
    }

    /**
     * Posts a USER review in SESSION context, with the local role as sessionUserRole. reasons must
     * be non-null because it is iterated; an empty list is sent as an empty array.
     */
    @Override
    public void rateUser(final Long entityId, final Long contextId, final int rating, final String review
            , List<String> reasons) {
        SessionRestInterface sessionRestInterface =
                ServiceGenerator.createService(
                        SessionRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);

        JsonArray arrayOfReasons = new JsonArray();
        for(String reason:reasons){
            arrayOfReasons.add(reason);
        }

        JsonObject sendObject = new JsonObject();
        sendObject.addProperty("sessionUserId", userId);
        sendObject.addProperty("sessionUserRole", UserRole.getRole());
        sendObject.addProperty("contextId", contextId);
        sendObject.addProperty("rating", rating);
        sendObject.addProperty("review", review);
        sendObject.add("reason", arrayOfReasons);
        sendObject.addProperty("entityType", WhiteboardConstants.EntityType.USER.toString());
        sendObject.addProperty("contextType", WhiteboardConstants.ContextType.SESSION.toString());
        sendObject.addProperty("entityId", entityId);
        HttpCall<JSONObject> httpCall = sessionRestInterface.addReview(sendObject);
        BaseJsonHttpCallBack baseJsonHttpCallBackReview = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject response, long serverTime) {
                Log.d(logTag, "rateUser: " + response);
                eventBus.post(new ISessionFeedbackSuccessEvent() {
                });
            }

            @Override
            protected void handleError(String errMessage) {
                eventBus.post(new ISessionFeedbackFailureEvent() {
                });
            }
        };
        baseJsonHttpCallBackReview.addFilter(filterFactory.createAuthStatusFilter());
        httpCall.enqueue(baseJsonHttpCallBackReview);
    }

    /**
     * Sends the user's rating of a session to teacherId. Success posts a teacher-feedback event,
     * while failure posts the same generic feedback failure that rateUser uses.
     */
    @Override
    public void rateSession(final String review, final int rating
            , final Long teacherId, Long sessionIdRating, List<String> reasonNotSelected) {
        SessionRestInterface sessionRestInterface =
                ServiceGenerator.createService(
                        SessionRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        JsonArray reasonArray = new JsonArray();
        for (String reason : reasonNotSelected) {
            reasonArray.add(reason);
        }
        JsonObject sendObject = new JsonObject();
        sendObject.addProperty("senderId", userId);
        sendObject.addProperty("receiverId", teacherId);
        sendObject.addProperty("sessionId", sessionIdRating);
        sendObject.addProperty("rating", rating);
        sendObject.addProperty("sessionMessage", review);
        sendObject.add("reason", reasonArray);
        sendObject.addProperty("callingUserId", userId);
        HttpCall<JSONObject> httpCall = sessionRestInterface.giveTechRating(sendObject);

        BaseJsonHttpCallBack baseJsonHttpCallBackRatingTeacher = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject response, long serverTime) {
                Log.d(logTag, "rateSession: " + response);
                eventBus.post(new ITeacherFeedbackSuccessEvent() {
                });
            }

            @Override
            protected void handleError(String errMessage) {
                eventBus.post(new ISessionFeedbackFailureEvent() {
                });
            }
        };
        baseJsonHttpCallBackRatingTeacher.addFilter(filterFactory.createAuthStatusFilter());
        httpCall.enqueue(baseJsonHttpCallBackRatingTeacher);
    }

    /**
     * Sends a rating together with a report. The JSON keys differ from the parameter names:
     * testMarks goes to sessionCoverage, syllabusCoverage to studentPerformance, sessionReport to
     * nextSessionPlan and sessionNotes to optionalMessage.
     */
    @Override
    public void rateSessionAndSubmitStudentReport(String review, int generalSessionRating, Long toUserId,
                                                  Long sessionId, List<String> notLikingReasons,
                                                  String testMarks, String syllabusCoverage, String homework,
                                                  String sessionReport, String sessionNotes) {

        SessionRestInterface sessionRestInterface =
                ServiceGenerator.createService(
                        SessionRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);

        JsonArray syllabusArray = new JsonArray();
        // syllabusCoverage is wrapped in a one-element array, even when it is null.
        syllabusArray.add(syllabusCoverage);

        JsonArray notLikingReasonArray = new JsonArray();
        for (String notLikingReason : notLikingReasons) {
            notLikingReasonArray.add(notLikingReason);
        }

        JsonObject sendObject = new JsonObject();
        sendObject.addProperty("userId", userId);
        sendObject.addProperty("callingUserId", userId);

        sendObject.addProperty("senderId", userId);
        sendObject.addProperty("receiverId", toUserId);
        sendObject.addProperty("sessionId", sessionId);
        sendObject.addProperty("rating", generalSessionRating);
        // An empty reason list is added as JSON null instead of an empty array.
        sendObject.add("reason", notLikingReasonArray.size() > 0 ? notLikingReasonArray : null);
        sendObject.addProperty("sessionMessage", review);

        sendObject.addProperty("sessionCoverage", testMarks);
        sendObject.add("studentPerformance", syllabusArray);
        sendObject.addProperty("homeWork", homework);
        sendObject.addProperty("nextSessionPlan", sessionReport);
        sendObject.addProperty("optionalMessage", sessionNotes);

        HttpCall<JSONObject> httpCall = sessionRestInterface.giveTechRatingAndStudentReport(sendObject);
        BaseJsonHttpCallBack baseJsonHttpCallBackRatingStudentReport = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject response, long serverTime) {
                Log.d(logTag, "rateUser & student report from teacher: " + response);
                eventBus.post(new ISessionRatingAndStudentReportSubmitSuccessEvent() {});
            }

            @Override
            protected void handleError(String errMessage) {
                eventBus.post(new ISessionRatingAndStudentReportSubmitFailureEvent() {
                });
            }
        };
        baseJsonHttpCallBackRatingStudentReport.addFilter(filterFactory.createAuthStatusFilter());
        httpCall.enqueue(baseJsonHttpCallBackRatingStudentReport);
    }

    /**
     * BILLING_STARTED carries an empty data object on the session channel.
     */
    @Override
    public void sendBillingStart() {
        Log.d(logTag, "sendBillingStart");
        JSONObject sendObject;
        try {
            sendObject = new JSONObject();
            sendObject.put("context", "session");
            sendObject.put("type", WhiteboardConstants.SessionIndication.BILLING_STARTED);
            JSONObject data = new JSONObject();
            sendObject.put("data", data);
            socketSender.sendRtcData("session", sendObject);
        } catch (JSONException e) {
            Log.w(logTag, e.getMessage());
        }
    }

    /**
     * Image components carry no colour or size. They carry board dimensions, start and end points,
     * the server id and the image source URL.
     */
    private void writeImageComponent(JSONObject jsonObject, WbComponentEngineData data)
            throws JSONException {
        jsonObject.put("id", data.getId());
        jsonObject.put("bi", data.getBoardIndex());
        jsonObject.put("bh", data.getBoardHeight());
        jsonObject.put("bw", data.getBoardWidth());
        jsonObject.put("st", data.getStartPoint());
        jsonObject.put("en", data.getEndPoint());
        jsonObject.put("si", data.getServerId());
        jsonObject.put("src", data.getImageUrl());
    }

    /**
     * Same keys as the shape writer plus "tx" for the text.
     */
    private void writeTextComponent(JSONObject jsonObject, WbComponentEngineData data)
            throws JSONException {
        jsonObject.put("c", data.getColor());
        jsonObject.put("s", data.getSize());
        jsonObject.put("id", data.getId());
        jsonObject.put("bi", data.getBoardIndex());
        jsonObject.put("bh", data.getBoardHeight());
        jsonObject.put("bw", data.getBoardWidth());
        jsonObject.put("st", data.getStartPoint());
        jsonObject.put("en", data.getEndPoint());
        jsonObject.put("tx", data.getText()); //only for text
    }

    /**
     * The six two-point shapes carry colour, size, id, board index and dimensions, and their start
     * and end points.
     */
    private void writeShapeComponent(JSONObject jsonObject, WbComponentEngineData data)
            throws JSONException {
        jsonObject.put("c", data.getColor());
        jsonObject.put("s", data.getSize());
        jsonObject.put("id", data.getId());
        jsonObject.put("bi", data.getBoardIndex());
        jsonObject.put("bh", data.getBoardHeight());
        jsonObject.put("bw", data.getBoardWidth());
        jsonObject.put("st", data.getStartPoint());
        jsonObject.put("en", data.getEndPoint());
    }

    /**
     * Draw and eraser strokes send their point list and draw time instead of start and end points.
     */
    private void writeDrawComponent(JSONObject jsonObject, WbComponentEngineData data)
            throws JSONException {
        jsonObject.put("c", data.getColor());
        jsonObject.put("s", data.getSize());
        jsonObject.put("id", data.getId());
        jsonObject.put("bi", data.getBoardIndex());
        jsonObject.put("bh", data.getBoardHeight());
        jsonObject.put("bw", data.getBoardWidth());
        jsonObject.put("tm", data.getTimeToDraw());
        jsonObject.put("p", data.getCoordinates());
    }

    /**
     * Defaults to false when useRelay is missing; the result is passed to setInitiator for the own
     * JOINED message.
     */
    private boolean isUsingRelay(JSONObject object) {
        boolean isUsingRelay = false;
        try {
            isUsingRelay = object.getBoolean("useRelay");
        } catch (JSONException je) {
            Log.d(logTag, je.getMessage());
        }
        return isUsingRelay;
    }

    /**
     * Throws when "data" or data.deviceId is missing. Every caller lets the exception drop the
     * whole message.
     */
    private String readDeviceId(JSONObject object) throws JSONException {
        return object.getJSONObject("data").getString("deviceId");
    }

    /**
     * Unlike the other readers, a missing or JSON-null callId gives null instead of throwing.
     * "data" itself must exist.
     */
    private String readCallId(JSONObject object) throws JSONException {
        // A JSON null is checked separately, because reading it with getString would not give
        // null.
        String callId = null;
        JSONObject data = object.getJSONObject("data");
        if (data.has("callId") && !data.isNull("callId")) {
            callId = data.getString("callId");
        }
        return callId;
    }

    /**
     * retry is required, so an OTHER_USER_ERROR without it is dropped.
     */
    private boolean readRetry(JSONObject object) throws JSONException {
        return object.getJSONObject("data").getBoolean("retry");
    }

    /**
     * callStatus is required, so an INFORM_OTHERS message without it is dropped.
     */
    private String getCallStatus(JSONObject object) throws JSONException {
        return object.getJSONObject("data").getString("callStatus");
    }

    /**
     * A missing or unrecognised "service" name falls back to UNKNOWN instead of failing the
     * message.
     */
    private WhiteboardConstants.RtcCallType parseRtcCallType(JSONObject object) {
        WhiteboardConstants.RtcCallType rtcCallType = WhiteboardConstants.RtcCallType.UNKNOWN;
        try {
            rtcCallType = WhiteboardConstants.RtcCallType.valueOf(object.getString(
                    "service"));
        } catch (JSONException je) {
            Log.d(logTag, je.getMessage());
        } catch (IllegalArgumentException iae) {
            Log.d(logTag, iae.getMessage());
        }
        return rtcCallType;
    }

    /**
     * Reads data.auto_call and returns false when "data" or the key is missing or cannot be read.
     */
    private boolean readAutoCall(JSONObject object) {
        boolean isAutoCall = false;
        try {
            JSONObject data = object.getJSONObject("data");
            isAutoCall = data.getBoolean("auto_call");
        } catch (JSONException je) {
            Log.d(logTag, je.getMessage());
        }
        return isAutoCall;
    }

    /**
     * Reads data.auto and returns false when missing, so a request or busy signal without it
     * counts as manual.
     */
    private boolean isAutoRequest(JSONObject object) {
        boolean isAuto = false;
        try {
            JSONObject data = object.getJSONObject("data");
            isAuto = data.getBoolean("auto");
        } catch (JSONException je) {
            Log.d(logTag, je.getMessage());
        }
        return isAuto;
    }

    /**
     * Reads data.force and returns false when missing.
     */
    private boolean isForceCall(JSONObject object) {
        boolean isForceRequest = false;
        try {
            JSONObject data = object.getJSONObject("data");
            isForceRequest = data.getBoolean("force");
        } catch (JSONException je) {
            Log.d(logTag, je.getMessage());
        }
        return isForceRequest;
    }

    /**
     * Returns null when conferenceId is missing; that null is still passed to setLoginToken.
     */
    private String getConferenceId(JSONObject object) {
        String converenceId = null;
        try {
            converenceId = object.getString("conferenceId");
        } catch (JSONException je) {
            Log.d(logTag, je.getMessage());
        } catch (IllegalArgumentException iae) {
            Log.d(logTag, iae.getMessage());
        }
        return converenceId;
    }

    /**
     * type and userId are required. The local userId shadows the field, so the own-versus-other
     * checks below must use this.userId. A type not listed is ignored.
     */
    private void dispatchMediaEvent(JSONObject object) throws JSONException {
        final String type = object.getString("type");
        final Long userId = object.getLong("userId");

        switch (type) {
            // Signalling payloads are forwarded whole, with their call id, whoever sent them.
            case "CANDIDATE":
            case "ANSWER":
            case "OFFER":
                final JSONObject jsonData = object.getJSONObject("data");
                final String callId = readCallId(object);
                eventBus.post(new IMediaDataEvent() {
                    @Override
                    public String getType() {
                        return type;
                    }

                    @Override
                    public JSONObject getData() {
                        return jsonData;
                    }

                    @Override
                    public String getCallId() {
                        return callId;
                    }
                });
                break;
            case "REQUEST_VIDEO_CALL":
            case "START_VIDEO_CONVERSION":
                // Video requests are refused. When this device's UUID is one part of the call id,
                // an OTHER_USER_ERROR named BROWSER_NOT_SUPPORTED is sent back; otherwise nothing
                // happens.
                String callIdOfVideoCall = readCallId(object);
                if (callIdOfVideoCall != null && isDeviceInCallId(callIdOfVideoCall,
                        PlatformFactory.getDeviceUuidFactory().getDeviceUuid())) {
                    JSONObject errorObject = new JSONObject();
                    errorObject.put("type", "OTHER_USER_ERROR");
                    JSONObject errorData = new JSONObject();
                    errorData.put("name", "BROWSER_NOT_SUPPORTED");
                    errorObject.put("data", errorData);
                    errorObject.put("context", "videochat");
                    socketSender.sendRtcData("videochat", errorObject);
                }
                break;
            case "OTHER_USER_ERROR":
                // Only another user's error is reported; the retry flag is read from the message
                // and the reason is fixed at UNKNOWN_ERROR.
                if (!this.userId.equals(userId)) {
                    final String callIdError = readCallId(object);
                    final boolean retry = readRetry(object);
                    eventBus.post(new ICallOtherUserError() {
                        @Override
                        public String getCallId() {
                            return callIdError;
                        }

                        @Override
                        public boolean isRetry() {
                            return retry;
                        }

                        @Override
                        public String getReason() {
                            return WhiteboardConstants.CallErrorType.UNKNOWN_ERROR.toString();
                        }
                    });
                }
                break;
            // The decline is posted whether or not this user sent it.
            case "REQUEST_DECLINED":
                eventBus.post(new ICallRequestDeclinedEvent() {
                    @Override
                    public boolean isRetry() {
                        return false;
                    }

                    @Override
                    public String getReason() {
                        return WhiteboardConstants.CallErrorType.REQUEST_DECLINED.toString();
                    }
                });
                break;
            case "ACCEPTED_AUDIO_CALL":
                // The peer's acceptance carries its call id. An acceptance whose userId matches
                // this user is posted as accepted-by-me instead.
                if (!this.userId.equals(userId)) {
                    final String callIdOfAcceptedCall = readCallId(object);
                    eventBus.post(new ICallAcceptedEngineEvent() {
                        @Override
                        public String getCallId() {
                            return callIdOfAcceptedCall;
                        }
                    });
                } else {
                    eventBus.post(new ICallAcceptedByMeEngineEvent() {
                    });
                }
                break;
            case "END_CALL":
                // The call id is read before the sender check, so an own END_CALL with a malformed
                // "data" still throws and is logged.
                final String callIdOfEndCall = readCallId(object);
                if (!this.userId.equals(userId)) {
                    eventBus.post(new IEndCallEngineEvent() {
                        @Override
                        public String getCallId() {
                            return callIdOfEndCall;
                        }
                    });
                }
                break;
            case "LINE_BUSY":
                // A busy signal needs a call id and another sender. data.deviceId is then
                // required, and auto defaults to false.
                String callIdOfLineBusy = readCallId(object);
                if (callIdOfLineBusy != null && !this.userId.equals(userId)) {
                    final String callIdFromRestApi = callIdOfLineBusy;
                    final String deviceId = readDeviceId(object);
                    final boolean auto = isAutoRequest(object);
                    eventBus.post(new ICallConflictError() {
                        @Override
                        public String getCallId() {
                            return callIdFromRestApi;
                        }

                        @Override
                        public String getDeviceId() {
                            return deviceId;
                        }

                        @Override
                        public boolean isAuto() {
                            return auto;
                        }
                    });
                }
                break;
            case "REQUEST_AUDIO_CALL":
                // Only another user's request is reported; a missing data.deviceId drops it, while
                // auto and force default to false.
                if (!this.userId.equals(userId)) {
                    final boolean auto = isAutoRequest(object);
                    final boolean forceCall = isForceCall(object);
                    final String deviceId = readDeviceId(object);
                    eventBus.post(new ICallRequestEngineEvent() {
                        @Override
                        public boolean isAutoCallRequest() {
                            return auto;
                        }

                        @Override
                        public boolean isForceCallRequest() {
                            return forceCall;
                        }

                        @Override
                        public String getDeviceId() {
                            return deviceId;
                        }
                    });
                }
                break;
            // INIT_CALL and CALL_CONNECTED are posted for any sender, with a call id that may be
            // null.
            case "INIT_CALL":
                final String callIdOfInitCall = readCallId(object);
                eventBus.post(new ICallInitEngineEvent() {
                    @Override
                    public String getCallId() {
                        return callIdOfInitCall;
                    }
                });
                break;
            case "CALL_CONNECTED":
                final String callIdOfCallConnected = readCallId(object);
                eventBus.post(new ICallConnectedEngineEvent() {
                    @Override
                    public String getCallId() {
                        return callIdOfCallConnected;
                    }
                });
                break;

        }
    }

    // true if the device id is one of the "_"-separated parts of the call id
    private boolean isDeviceInCallId(String callId, String deviceId) {
        boolean isContained = false;
        // Example: call id "a_b" with device "b" splits into [a, b] and matches. Device "a_b" can
        // never match, because no part contains an underscore.
        String[] parts = callId.split("_");
        for (int index = 0; index < parts.length; index++) {
            if (parts[index].equals(deviceId)) {
                isContained = true;
                break;
            }
        }
        return isContained;
    }

    /**
     * The userId argument, not the stored user, is sent as both userId and callingUserId. A new
     * PhoneNumberCallback handles the reply.
     */
    @Override
    public void addInSessionContactNumber(String number, Long userId) {
        Log.vf(logTag,
                "::addInSessionContactNumber:: called with" + "phoneNumber = [" + number + "], "
                        + "callingUserId = [" + userId + "]");
        SessionRestInterface sri = ServiceGenerator.createService(SessionRestInterface.class,
                ServerAddresses.PLATFORM_BASE_URL);
        JsonObject request = new JsonObject();
        request.addProperty("userId", userId);
        request.addProperty("number", number);
        request.addProperty("callingUserId", userId);
        executeCall(sri.updateAndMarkActivePhoneNumber(request), createContactNumberCallback());
    }

    /**
     * Shared last step of the three phone-number requests: add the auth filter, then enqueue, the
     * same steps the other REST methods write out inline.
     */
    private void executeCall(HttpCall<JSONObject> httpCall,
                             BaseJsonHttpCallBack httpCallBackNodeServer) {
        httpCallBackNodeServer.addFilter(filterFactory.createAuthStatusFilter());
        httpCall.enqueue(httpCallBackNodeServer);
    }

    private BaseJsonHttpCallBack createContactNumberCallback() {
        return new PhoneNumberCallback(this);
    }

    /**
     * Requests the user profile; TeacherExtensionNumberCallback reads only info.extensionNumber
     * from the reply.
     */
    @Override
    public void getTeacherExtensionNumber(Long userId, Long callingUserId) {
        Log.vf(logTag,
                "::getTeacherExtensionNumber:: called with" + "userId = [" + userId + "], "
                        + "callingUserId = [" + callingUserId + "]");
        SessionRestInterface sri = ServiceGenerator.createService(SessionRestInterface.class,
                ServerAddresses.PLATFORM_BASE_URL);
        executeCall(sri.getUserProfile(userId, callingUserId), createExtensionNumberCallback());
    }

    private BaseJsonHttpCallBack createExtensionNumberCallback() {
        return new TeacherExtensionNumberCallback(this);
    }

    /**
     * Requests the same profile endpoint as getTeacherExtensionNumber; StudentActiveNumberCallback
     * reads only the "phones" array from the reply.
     */
    @Override
    public void getStudentActiveNumber(Long userId, Long callingUserId) {
        Log.vf(logTag,
                "::getStudentActiveNumber:: called with" + "userId = [" + userId + "], "
                        + "callingUserId = [" + callingUserId + "]");
        SessionRestInterface sri = ServiceGenerator.createService(SessionRestInterface.class,
                ServerAddresses.PLATFORM_BASE_URL);
        executeCall(sri.getUserProfile(userId, callingUserId), createActiveNumberCallback());
    }

    private BaseJsonHttpCallBack createActiveNumberCallback() {
        return new StudentActiveNumberCallback(this);
    }
}
