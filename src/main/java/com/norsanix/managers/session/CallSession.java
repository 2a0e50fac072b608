/*
 * Tracks one media call between this device and one remote device as a state machine: four inner
 * states (idle, waiting for acceptance, connecting, connected) each decide how to react to the
 * same set of events. Each public method forwards to the current state, which calls the session
 * engine, replaces itself through changeState and posts a UI event on the shared event bus; an
 * event a state does not override is logged and ignored by BaseState. The states share the outer
 * fields remoteId, callId, localDeviceId and the auto-call mode, and identify calls by a key built
 * from the two device ids in role order. setSessionEngine must run before any event reaches a
 * state, since it supplies both the engine and the local device id.
 */
package com.norsanix.managers.session;

import com.norsanix.Utilities.UserRole;
import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.platform.PlatformFactory;
import com.norsanix.interfaces.business.session.events.ICallAcceptedByMe;
import com.norsanix.interfaces.business.session.events.ICallConflictRequestReceived;
import com.norsanix.interfaces.business.session.events.ICallConnectedEvent;
import com.norsanix.interfaces.business.session.events.ICallErrorEvent;
import com.norsanix.interfaces.business.session.events.ICallReconnectingEvent;
import com.norsanix.interfaces.business.session.events.ICallRequestReceived;
import com.norsanix.interfaces.business.session.events.IEndCallEvent;
import com.norsanix.interfaces.business.session.events.IUdpCallInitiated;
import com.norsanix.interfaces.engine.session.ISessionEngine;

import org.json.JSONObject;

public class CallSession implements ICallSession {
    private static final String TAG = CallSession.class.getSimpleName();
    /**
     * Null until setSessionEngine; every state handler that acts calls it directly, so events
     * delivered earlier would fail there.
     */
    private ISessionEngine engine;
    /**
     * Starts idle and is replaced only through changeState, so the current object alone decides
     * how each forwarded event is handled.
     */
    private IState state = new OffState();
    /**
     * Passed unchanged to engine.endCall, sendInitCall, sendLineBusy and sendCallConnected; stays
     * null until setCallSessionId is called.
     */
    private Long callId;
    /**
     * Device id of the other party, one half of every call key. It is written on an incoming
     * request, a join, a call-detail report, an accepted key or a forced switch to a new caller,
     * and is never cleared when the state returns to OffState.
     */
    private String remoteId;
    /**
     * Read once in setSessionEngine; before that, keys built by buildCallKey contain the text
     * "null" in its place.
     */
    private String localDeviceId;
    /**
     * Shared singleton bus; states post the UI events on it, mostly after changeState so listeners
     * already see the new state.
     */
    private IEventBus eventBus = EventBusImpl.getInstance();
    private WhiteboardConstants.SessionCallState sessionCallState = WhiteboardConstants.SessionCallState.INACTIVE;
    /**
     * Only AUTO lets OffState.startAutoCall begin a call when the other user joins or sends call
     * detail. setAutoCallMode is the only writer.
     */
    private WhiteboardConstants.SessionCallMode sessionCallMode = WhiteboardConstants.SessionCallMode.MANUAL;

    @Override
    public void setSessionEngine(ISessionEngine engine) {
        // Must run before the first event reaches a state, because both the engine and
        // localDeviceId used for every key come from here.
        this.engine = engine;
        localDeviceId = PlatformFactory.getDeviceUuidFactory().getDeviceUuid();
    }

    @Override
    public void setCallSessionId(Long callSessionId) {
        this.callId = callSessionId;
    }

    /**
     * Like most public methods below, this forwards to the current state; here only
     * WaitingCallAccept, ConnectingState and ConnectedState act, and in OffState the call is just
     * logged.
     */
    @Override
    public void endCall() {
        state.endCall();
    }

    @Override
    public void acceptCall() {
        state.acceptCall();
    }

    @Override
    public void setMediaCallState(WhiteboardConstants.MediaCallState mediaCallState) {
        // Only ConnectingState and ConnectedState react to media state reports; in the other
        // states the report is logged and dropped.
        state.notifyCallStateChanged(mediaCallState);
    }


    @Override
    public void notifyConnectionError(String reason, boolean retry) {
        state.notifyConnectionError(reason, retry);
    }

    @Override
    public void notifyCallAccepted(String callKey) {
        state.notifyCallAccepted(callKey);
    }

    @Override
    public WhiteboardConstants.CallState getCallState() {
        return state.getCallState();
    }

    @Override
    public void startCall(boolean waiting) {
        state.startCall(waiting);
    }

    @Override
    public void sendCallEventTo(String eventName, JSONObject jsonObject, String callKey) {
        // Unlike sendCallEvent, this variant hands the data to the local media client, and only
        // when the given key contains this device's id.
        state.sendMediaData(eventName, jsonObject, callKey);
    }

    @Override
    public void notifyNewCallRequest(String deviceId, boolean autoCall, boolean forceCall) {
        state.notifyNewCallRequest(deviceId, autoCall, forceCall);
    }

    @Override
    public void notifyCallInit(String callKey) {
        state.notifyCallInit(callKey);
    }

    @Override
    public void notifyCallConnected(String callKey) {
        // Maps to notifyOtherUserConnected, which only ConnectingState handles as one of the two
        // confirmations it needs before the call counts as connected.
        state.notifyOtherUserConnected(callKey);
    }

    @Override
    public WhiteboardConstants.SessionCallState getSessionCallState() {
        // Derived from the current state, not from the sessionCallState field: INACTIVE in
        // OffState, CONNECTING while waiting, ACTIVE in ConnectingState and ConnectedState.
        return state.getSessionCallState();
    }

    @Override
    public void notifyOtherUserJoined(String deviceId) {
        state.notifyOtherUserJoined(deviceId);
    }

    @Override
    public void notifyOtherUserCallDetail(String callKey, String callState, String deviceId) {
        try {
            // valueOf needs the exact, case-sensitive name of an enum constant; an unknown name
            // throws IllegalArgumentException, which is logged below and leaves the state
            // unchanged. Only that exception is caught.
            WhiteboardConstants.SessionCallState sessionCallState = WhiteboardConstants.SessionCallState.valueOf(callState);
            state.notifyOtherUserCallDetail(callKey, sessionCallState, deviceId);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public String getCallKey() {
        // Null in OffState; every other state returns the key rebuilt from the current remoteId.
        return state.getCallKey();
    }

    @Override
    public void notifyOtherUserError(String callKey, String reason, boolean retry) {
        state.notifyOtherUserError(callKey, reason, retry);
    }

    @Override
    public void rejectCall() {
        state.rejectCall();
    }

    @Override
    public void notifyCallConflict(String callKey, String deviceId, boolean auto) {
        state.notifyCallConflict(callKey, deviceId, auto);
    }

    @Override
    public void setAutoCallMode(boolean autoCall) {
        if (autoCall) {
            sessionCallMode = WhiteboardConstants.SessionCallMode.AUTO;
        } else {
            sessionCallMode = WhiteboardConstants.SessionCallMode.MANUAL;
        }
    }

    @Override
    public void notifyOtherUserDisconnected(String deviceId) {
        state.notifyOtherUserDisconnected(deviceId);
    }

    @Override
    public void notifyWhiteboardDisconnected() {
        state.notifyWhiteboardDisconnected();
    }

    @Override
    public void onEndCallReceived(String callKey) {
        // A null key means the end applies to whatever call is pending, which only
        // WaitingCallAccept acts on. A non-null key must equal the current key exactly, e.g.
        // "T1_S1"; any other key is ignored. In the match branch the end event is posted here
        // because the states' endCall methods post none.
        if (callKey == null) {
            state.notifyEndCall();
        } else if (callKey.equals(buildCallKey())) {
            state.endCall();
            eventBus.post(new IEndCallEvent() {
            });
        }
    }

    @Override
    public void notifyOtherUserAudioDisconnected() {
        state.notifyOtherUserAudioDisconnected();
    }

    @Override
    public void notifyCallAcceptedByMe() {
        state.notifyCallAcceptedByMe();
    }

    @Override
    public void unmuteAudio() {
        state.unmuteAudio();
    }

    @Override
    public void muteAudio() {
        state.muteAudio();
    }

    @Override
    public void onPageLeave(String deviceId) {
        // True when the leaving device is one part of the current key, e.g. deviceId "S1" against
        // key "T1_S1". While waiting for acceptance the call is ended whichever device leaves.
        if (isIdInKey(buildCallKey(), deviceId) || state instanceof WaitingCallAccept) {
            state.endCall();
            eventBus.post(new IEndCallEvent() {
            });
        }
    }

    @Override
    public void sendCallEvent(String eventName, JSONObject jsonObject) {
        // Sends to the other user under the current call key; only ConnectingState and
        // ConnectedState act, other states log and drop the data.
        state.sendMediaData(eventName, jsonObject);
    }

    @Override
    public void notifyCallRequestDeclined(String reason, boolean retry) {
        // Routed to notifyCallError, which only WaitingCallAccept handles by ending the attempt
        // and posting an error event.
        state.notifyCallError(reason, retry);
    }

    @Override
    public void notifyOtherMeDisconnected() {
        state.notifyOtherMeDisconnected();
    }

    /**
     * Splits the key on "_" and looks for an exact match of one part: "T1_S1" contains "S1" but
     * not "S". An id that itself contains "_" is split too and so never matches as a whole; a null
     * key throws on split.
     */
    private boolean isIdInKey(String id, String remoteDeviceId) {
        boolean ret = false;
        String[] ids = id.split("_");
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(remoteDeviceId)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * The teacher's device id always comes first, so both sides build the same key: a teacher with
     * local "T1" and remote "S1" gives "T1_S1", and that student with local "S1" and remote "T1"
     * also gives "T1_S1".
     */
    private String buildCallKey() {
        return "TEACHER".equals(UserRole.getRole()) ?
                localDeviceId + "_" + remoteId :
                remoteId + "_" + localDeviceId;
    }

    /**
     * Inverse of buildCallKey: for key "T1_S1" a teacher takes "S1" and anyone else takes "T1". A
     * key without "_" throws ArrayIndexOutOfBoundsException for the teacher role.
     */
    private String extractRemoteId(String id) {
        String[] tmp = id.split("_");
        return "TEACHER".equals(UserRole.getRole()) ? tmp[1] : tmp[0];
    }

    /**
     * Same layout as buildCallKey but for a caller that is not the current remote, so a busy reply
     * can be addressed without changing remoteId.
     */
    private String buildKeyForRemote(String id) {
        return "TEACHER".equals(UserRole.getRole()) ?
                localDeviceId + "_" + id :
                id + "_" + localDeviceId;
    }

    /**
     * None of the states here override onEntry, so entering a state only logs. Each transition
     * creates a fresh state object, which resets per-state flags such as pending, mediaConnected
     * and reconnecting.
     */
    private void changeState(IState newState) {
        Log.d(TAG, String.format("change from %s to %s", state.getClass().getSimpleName(), newState.getClass().getSimpleName()));
        state = newState;
        state.onEntry();
    }

    /**
     * One method per session event; states are reached only through CallSession's public methods,
     * which map their arguments onto these by position.
     */
    interface IState {
        void onEntry();

        void notifyCallStateChanged(WhiteboardConstants.MediaCallState mediaCallState);

        void notifyCallAccepted(String callKey);

        void notifyOtherUserCallDetail(String callKey, WhiteboardConstants.SessionCallState sessionCallState, String remoteId);

        void notifyOtherUserError(String callId, String name, boolean allowed);

        void sendMediaData(String eventName, JSONObject jsonObject);

        void sendMediaData(String eventName, JSONObject jsonObject, String callKey);

        void notifyConnectionError(String reason, boolean retry);

        void notifyNewCallRequest(String deviceId, boolean autoCall, boolean forceCall);

        void startCall(boolean waiting);

        void endCall();

        void notifyCallInit(String id);

        void notifyCallConflict(String id, String name, boolean allowed);

        void notifyCallError(String reason, boolean retry);

        void acceptCall();

        void notifyOtherUserConnected(String id);

        WhiteboardConstants.CallState getCallState();

        void notifyOtherUserJoined(String id);

        void unmuteAudio();

        void notifyOtherUserDisconnected(String id);

        void muteAudio();

        void rejectCall();

        void notifyWhiteboardDisconnected();

        void notifyOtherUserAudioDisconnected();

        void notifyCallAcceptedByMe();

        void notifyEndCall();

        void notifyOtherMeDisconnected();

        WhiteboardConstants.SessionCallState getSessionCallState();

        String getCallKey();
    }

    /**
     * Every default here logs "not handled" and does nothing, and getCallState falls back to OFF.
     * getSessionCallState and getCallKey have no default, so each concrete state must supply them.
     */
    abstract class BaseState implements IState {

        @Override
        public void onEntry() {
            Log.d(TAG, String.format("onEntry not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void notifyCallStateChanged(WhiteboardConstants.MediaCallState mediaCallState) {
            Log.d(TAG, String.format("notifyCallStateChanged not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void notifyCallAccepted(String callKey) {
            Log.d(TAG, String.format("notifyCallAccepted not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void startCall(boolean received) {
            Log.d(TAG, String.format("startCall not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void endCall() {
            Log.d(TAG, String.format("endCall not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void acceptCall() {
            Log.d(TAG, String.format("acceptCall not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public WhiteboardConstants.CallState getCallState() {
            Log.d(TAG, String.format("getCallState not handled in %s", this.getClass().getSimpleName()));
            return WhiteboardConstants.CallState.OFF;
        }

        @Override
        public void notifyNewCallRequest(String deviceId, boolean autoCall, boolean forceCall) {
            Log.d(TAG, String.format("notifyNewCallRequest not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void notifyCallInit(String id) {
            Log.d(TAG, String.format("notifyCallInit not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void unmuteAudio() {
            Log.d(TAG, String.format("unmuteAudio not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void muteAudio() {
            Log.d(TAG, String.format("muteAudio not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void notifyOtherUserConnected(String id) {
            Log.d(TAG, String.format("notifyOtherUserConnected not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void notifyOtherUserError(String callKey, String name, boolean allowed) {
            Log.d(TAG, String.format("notifyOtherUserError not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void notifyConnectionError(String reason, boolean retry) {
            Log.d(TAG, String.format("notifyConnectionError not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void notifyOtherUserJoined(String id) {
            Log.d(TAG, String.format("notifyOtherUserJoined not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void rejectCall() {
            Log.d(TAG, String.format("rejectCall not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void notifyCallConflict(String callKey, String name, boolean allowed) {
            Log.d(TAG, String.format("notifyCallConflict not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void notifyOtherUserCallDetail(String callKey, WhiteboardConstants.SessionCallState sessionCallState, String remoteId) {
            Log.d(TAG, String.format("notifyOtherUserCallDetail not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void notifyOtherUserDisconnected(String id) {
            Log.d(TAG, String.format("notifyOtherUserDisconnected not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void notifyWhiteboardDisconnected() {
            Log.d(TAG, String.format("notifyWhiteBoardDisconnected not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void notifyOtherUserAudioDisconnected() {
            Log.d(TAG, String.format("notifyOtherUserAudioDisconnect not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void notifyCallAcceptedByMe() {
            Log.d(TAG, String.format("notifyCallAcceptedByMe not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void notifyEndCall() {
            Log.d(TAG, String.format("notifyEndCall not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void sendMediaData(String eventName, JSONObject jsonObject) {
            Log.d(TAG, String.format("sendMediaData not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void sendMediaData(String eventName, JSONObject jsonObject, String callKey) {
            Log.d(TAG, String.format("sendMediaData not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void notifyCallError(String reason, boolean retry) {
            Log.d(TAG, String.format("notifyConnectionError not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void notifyOtherMeDisconnected() {
            Log.d(TAG, String.format("notifyOtherMeDisconnected not handled in %s", this.getClass().getSimpleName()));
        }
    }

    /**
     * Idle state. getCallKey returns null here, so no call key is reported while no call exists.
     */
    private class OffState extends BaseState {

        @Override
        public WhiteboardConstants.CallState getCallState() {
            return WhiteboardConstants.CallState.OFF;
        }

        /**
         * Enters WaitingCallAccept with pending true; startAutoCall below instead passes true to
         * the engine and enters with pending false.
         */
        @Override
        public void startCall(boolean waiting) {
            engine.startCall(false, waiting);
            changeState(new WaitingCallAccept(true));
        }

        @Override
        public void notifyNewCallRequest(String deviceId, boolean autoCall, boolean forceCall) {
            // Set first because buildCallKey reads remoteId when the request is accepted right
            // away.
            remoteId = deviceId;
            // With the auto or force flag the call is accepted at once and a reconnecting event is
            // shown; otherwise the request event is posted and the state waits for acceptCall or
            // rejectCall.
            if (autoCall || forceCall) {
                engine.acceptCall(buildCallKey());
                changeState(new ConnectingState());
                eventBus.post(new ICallReconnectingEvent() {
                });
            } else {
                eventBus.post(new ICallRequestReceived() {
                });
                changeState(new WaitingCallAccept(true));
            }
        }

        @Override
        public WhiteboardConstants.SessionCallState getSessionCallState() {
            return WhiteboardConstants.SessionCallState.INACTIVE;
        }

        @Override
        public String getCallKey() {
            return null;
        }

        @Override
        public void notifyOtherUserCallDetail(String callKey, WhiteboardConstants.SessionCallState sessionCallState, String remoteId) {
            // The parameter hides the field of the same name, so the outer instance must be named
            // for the assignment to reach the field.
            CallSession.this.remoteId = remoteId;
            CallSession.this.sessionCallState = sessionCallState;
            startAutoCall();
        }

        @Override
        public void notifyOtherUserJoined(String id) {
            remoteId = id;
            startAutoCall();
        }

        // Only a teacher in auto mode starts the call by itself
        private void startAutoCall() {
            // Both conditions are needed: a student, or a teacher in MANUAL mode, only records
            // remoteId and stays idle.
            if ("TEACHER".equals(UserRole.getRole()) &&
                    WhiteboardConstants.SessionCallMode.AUTO.equals(sessionCallMode)) {
                engine.startCall(true, false);
                changeState(new WaitingCallAccept(false));
                eventBus.post(new ICallReconnectingEvent() {
                });
            }
        }
    }

    /**
     * The pending flag is true when entered from a local startCall or an incoming non-auto
     * request, and false when entered from startAutoCall. It decides how a second caller is
     * treated in notifyNewCallRequest.
     */
    private class WaitingCallAccept extends BaseState {
        private boolean pending;

        WaitingCallAccept(boolean pending) {
            this.pending = pending;
        }

        @Override
        public void acceptCall() {
            // Uses the remoteId stored by the incoming request, so the key accepted is the one the
            // caller built.
            engine.acceptCall(buildCallKey());
            changeState(new ConnectingState());
        }

        /**
         * Both error paths end the engine call and return to OffState. They report the given
         * reason and retry flag.
         */
        @Override
        public void notifyConnectionError(String reason, boolean retry) {
            engine.endCall(callId, buildCallKey());
            changeState(new OffState());
            eventBus.post(new ICallErrorEvent() {
                @Override
                public String getReason() {
                    return reason;
                }

                @Override
                public boolean isRetry() {
                    return retry;
                }
            });
        }

        @Override
        public void notifyCallError(String reason, boolean retry) {
            engine.endCall(callId, buildCallKey());
            changeState(new OffState());
            eventBus.post(new ICallErrorEvent() {
                @Override
                public String getReason() {
                    return reason;
                }

                @Override
                public boolean isRetry() {
                    return retry;
                }
            });
        }

        @Override
        public void endCall() {
            // Unlike the error paths, the engine call is ended with a null key.
            engine.endCall(callId, null);
            changeState(new OffState());
        }

        @Override
        public void notifyOtherMeDisconnected() {
            // No engine call here; the attempt is only dropped locally and an end event is posted.
            changeState(new OffState());
            eventBus.post(new IEndCallEvent() {
            });
        }

        @Override
        public void rejectCall() {
            // The reject is addressed with the current key before returning to idle.
            engine.rejectCall(buildCallKey());
            changeState(new OffState());
        }

        @Override
        public WhiteboardConstants.CallState getCallState() {
            return WhiteboardConstants.CallState.CONNECTING;
        }

        @Override
        public void notifyCallAccepted(String id) {
            // Accepts only keys containing this device; the remote id is read back from the key,
            // media is started with true and the init is sent, while the accepting side starts
            // media with false in ConnectingState.notifyCallInit.
            if (isIdInKey(id, localDeviceId)) {
                remoteId = extractRemoteId(id);
                engine.startMediaCall(true);
                engine.sendInitCall(callId, buildCallKey());
                changeState(new ConnectingState());
                eventBus.post(new IUdpCallInitiated() {
                });
            }
        }

        @Override
        public void notifyNewCallRequest(String deviceId, boolean autoCall, boolean forceCall) {
            // A deviceId that is not part of the current key means a different caller than the one
            // being waited on.
            if (!isIdInKey(buildCallKey(), deviceId)) {
                // Without the force flag: if the auto flag is set, the caller gets a busy reply.
                // Otherwise the current attempt is dropped, remoteId switches to the new caller,
                // and the caller is accepted only when not pending.
                if (!forceCall) {
                    if (autoCall) {
                        // The last argument is true only when this attempt is not pending, i.e.
                        // when it came from startAutoCall.
                        engine.sendLineBusy(callId, buildKeyForRemote(deviceId), !pending);
                    } else {
                        engine.endCall(callId, buildCallKey());
                        remoteId = deviceId;
                        if (!pending) {
                            engine.acceptCall(buildCallKey());
                            changeState(new ConnectingState());
                        }
                    }
                } else {
                    // With the force flag, the current attempt is always dropped and the new
                    // caller accepted.
                    engine.endCall(callId, buildCallKey());
                    remoteId = deviceId;
                    engine.acceptCall(buildCallKey());
                    changeState(new ConnectingState());
                }
            } else if (pending) {
                remoteId = deviceId;
                engine.endCall(callId, buildCallKey());
                changeState(new OffState());
                eventBus.post(new ICallErrorEvent() {
                    @Override
                    public String getReason() {
                        return WhiteboardConstants.CallErrorType.UNKNOWN_ERROR.toString();
                    }

                    @Override
                    public boolean isRetry() {
                        return false;
                    }
                });
            }
        }

        @Override
        public WhiteboardConstants.SessionCallState getSessionCallState() {
            return WhiteboardConstants.SessionCallState.CONNECTING;
        }

        @Override
        public String getCallKey() {
            return buildCallKey();
        }

        @Override
        public void notifyOtherUserDisconnected(String id) {
            // Only the current remote's disconnect ends the wait, and without an engine call;
            // remoteId must already be set here or equals throws.
            if (remoteId.equals(id)) {
                changeState(new OffState());
                eventBus.post(new ICallErrorEvent() {
                    @Override
                    public String getReason() {
                        return WhiteboardConstants.CallErrorType.UNKNOWN_ERROR.toString();
                    }

                    @Override
                    public boolean isRetry() {
                        return false;
                    }
                });
            }
        }

        @Override
        public void notifyWhiteboardDisconnected() {
            // Losing the whiteboard connection ends the wait locally with a non-retryable unknown
            // error; the engine is not told.
            changeState(new OffState());
            eventBus.post(new ICallErrorEvent() {
                @Override
                public String getReason() {
                    return WhiteboardConstants.CallErrorType.UNKNOWN_ERROR.toString();
                }

                @Override
                public boolean isRetry() {
                    return false;
                }
            });
        }

        @Override
        public void notifyCallConflict(String id, String name, boolean allowed) {
            // Both events are posted before changeState, so their listeners still see this state;
            // the conflict event is added only when the flag is set.
            if (isIdInKey(id, localDeviceId)) {
                eventBus.post(new IEndCallEvent() {
                });
                if (allowed) {
                    eventBus.post(new ICallConflictRequestReceived() {
                    });
                }
                changeState(new OffState());
            }
        }

        @Override
        public void notifyCallAcceptedByMe() {
            // Returns to idle without ending the engine call and reports that the call was
            // accepted on this user's side.
            changeState(new OffState());
            eventBus.post(new ICallAcceptedByMe() {
            });
        }

        @Override
        public void notifyEndCall() {
            // Ends the engine call with a null key, as endCall does, but also posts the end event.
            engine.endCall(callId, null);
            changeState(new OffState());
            eventBus.post(new IEndCallEvent() {
            });
        }
    }

    /**
     * Moves to ConnectedState only after two confirmations in either order: the local media
     * reports connected and the other side reports connected. If media connects first, the later
     * notifyOtherUserConnected makes the move; if the other side is first, the later media report
     * does.
     */
    private class ConnectingState extends BaseState {
        // set once the other side reports it is connected
        private boolean otherUserConnected = false;
        private boolean mediaConnected = false;
        // while set, connection errors do not end the call
        private boolean reconnecting = false;

        ConnectingState() {
        }

        /**
         * Only ConnectedState passes true, when it switches to a force-flagged caller;
         * notifyCallInit clears it again.
         */
        ConnectingState(boolean reconnecting) {
            this.reconnecting = reconnecting;
        }

        @Override
        public void notifyCallStateChanged(WhiteboardConstants.MediaCallState mediaCallState) {
            if (WhiteboardConstants.MediaCallState.connected.equals(mediaCallState)) {
                mediaConnected = true;
                // Sent on every connected report, even when the other side has not confirmed yet.
                engine.sendCallConnected(callId, buildCallKey());
                if (otherUserConnected) {
                    changeState(new ConnectedState());
                    eventBus.post(new ICallConnectedEvent() {
                    });
                }
            } else if (WhiteboardConstants.MediaCallState.failed.equals(mediaCallState)) {
                // Failed media ends the attempt and is reported as retryable, unlike the same
                // report in ConnectedState.
                mediaConnected = false;
                engine.endMediaCall();
                engine.endCall(callId, buildCallKey());
                changeState(new OffState());
                eventBus.post(new ICallErrorEvent() {
                    @Override
                    public String getReason() {
                        return WhiteboardConstants.CallErrorType.UNKNOWN_ERROR.toString();
                    }

                    @Override
                    public boolean isRetry() {
                        return true;
                    }
                });
            }
        }

        @Override
        public void notifyConnectionError(String reason, boolean retry) {
            // While reconnecting, the error is dropped entirely and the state does not change.
            if (!reconnecting) {
                engine.endMediaCall();
                engine.endCall(callId, buildCallKey());
                changeState(new OffState());
                eventBus.post(new ICallErrorEvent() {
                    @Override
                    public String getReason() {
                        return reason;
                    }

                    @Override
                    public boolean isRetry() {
                        return retry;
                    }
                });
            }
        }

        @Override
        public void endCall() {
            engine.endMediaCall();
            engine.endCall(callId, buildCallKey());
            changeState(new OffState());
        }

        @Override
        public WhiteboardConstants.CallState getCallState() {
            return WhiteboardConstants.CallState.CONNECTING;
        }

        @Override
        public void sendMediaData(String eventName, JSONObject jsonObject, String callKey) {
            // Only data for a key naming this device reaches the local media client; other keys
            // are dropped silently.
            if (isIdInKey(callKey, localDeviceId)) {
                engine.sendDataToMediaClient(eventName, jsonObject);
            }
        }

        @Override
        public void sendMediaData(String eventName, JSONObject jsonObject) {
            engine.sendMediaDataToOtherUser(eventName, jsonObject, buildCallKey());
        }

        @Override
        public void notifyNewCallRequest(String deviceId, boolean autoCall, boolean forceCall) {
            // Another caller: without the force flag it gets a busy reply. With the flag, the
            // current call is dropped and the new caller is accepted without leaving this state.
            if (!isIdInKey(buildCallKey(), deviceId)) {
                if (!forceCall) {
                    engine.sendLineBusy(callId, buildKeyForRemote(deviceId), true);
                } else {
                    // Set before the old call is torn down, so a connection error arriving
                    // meanwhile does not end the new one. otherUserConnected and mediaConnected
                    // are cleared, so both confirmations must be reported again for the new call.
                    reconnecting = true;
                    otherUserConnected = false;
                    mediaConnected = false;
                    engine.endMediaCall();
                    engine.endCall(callId, buildCallKey());
                    remoteId = deviceId;
                    // The state is kept, so reconnecting stays set until notifyCallInit arrives
                    // with a key naming this device.
                    engine.acceptCall(buildCallKey());
                }
            }
        }

        @Override
        public void notifyCallInit(String id) {
            // A matching init ends the reconnect window and starts media with false, the
            // counterpart of startMediaCall(true) in WaitingCallAccept.notifyCallAccepted.
            if (isIdInKey(id, localDeviceId)) {
                reconnecting = false;
                engine.startMediaCall(false);
                eventBus.post(new IUdpCallInitiated() {
                });
            }
        }

        @Override
        public WhiteboardConstants.SessionCallState getSessionCallState() {
            return WhiteboardConstants.SessionCallState.ACTIVE;
        }

        @Override
        public String getCallKey() {
            return buildCallKey();
        }

        @Override
        public void notifyOtherUserConnected(String id) {
            // Keys not naming this device are ignored; otherwise the confirmation is recorded and,
            // if media is already up, the call is connected.
            if (isIdInKey(id, localDeviceId)) {
                otherUserConnected = true;
                if (mediaConnected) {
                    changeState(new ConnectedState());
                    eventBus.post(new ICallConnectedEvent() {
                    });
                }
            }
        }

        @Override
        public void notifyCallAccepted(String id) {
            Log.d(TAG, "notifyCallAccepted: " + buildCallKey().equals(id));
            Log.d(TAG, "notifyCallAccepted: " + buildCallKey());
            // Compares the whole key, not its parts as isIdInKey does; any other key gets a busy
            // reply addressed with that key as received.
            if (!buildCallKey().equals(id)) {
                engine.sendLineBusy(callId, id, true);
            }
        }

        @Override
        public void notifyCallAcceptedByMe() {
            // The engine call is ended here, whereas WaitingCallAccept only returns to idle on the
            // same event.
            engine.endMediaCall();
            engine.endCall(callId, buildCallKey());
            changeState(new OffState());
            eventBus.post(new ICallAcceptedByMe() {
            });
        }
    }

    /**
     * The only state that handles mute and unmute; elsewhere those requests are logged and
     * ignored.
     */
    private class ConnectedState extends BaseState {
        @Override
        public void notifyCallStateChanged(WhiteboardConstants.MediaCallState mediaCallState) {
            if (WhiteboardConstants.MediaCallState.disconnected.equals(mediaCallState)) {
                // A fresh ConnectingState has both confirmations cleared and reconnecting false,
                // so both must be reported again and a connection error in the meantime ends the
                // call.
                changeState(new ConnectingState());
                eventBus.post(new ICallReconnectingEvent() {
                });
            } else if (WhiteboardConstants.MediaCallState.failed.equals(mediaCallState)) {
                // Failed media here is reported as not retryable, while ConnectingState reports
                // the same case as retryable.
                engine.endMediaCall();
                engine.endCall(callId, buildCallKey());
                changeState(new OffState());
                eventBus.post(new ICallErrorEvent() {
                    @Override
                    public String getReason() {
                        return WhiteboardConstants.CallErrorType.UNKNOWN_ERROR.toString();
                    }

                    @Override
                    public boolean isRetry() {
                        return false;
                    }
                });
            }
        }

        /**
         * Reported as retryable whatever the retry argument says.
         */
        @Override
        public void notifyConnectionError(String reason, boolean retry) {
            engine.endMediaCall();
            engine.endCall(callId, buildCallKey());
            changeState(new OffState());
            eventBus.post(new ICallErrorEvent() {
                @Override
                public String getReason() {
                    return reason;
                }

                @Override
                public boolean isRetry() {
                    return true;
                }
            });
        }

        @Override
        public void notifyCallAccepted(String id) {
            // Same exact-key comparison as in ConnectingState: a different key gets a busy reply
            // addressed with that key.
            if (!buildCallKey().equals(id)) {
                engine.sendLineBusy(callId, id, true);
            }
        }

        @Override
        public WhiteboardConstants.CallState getCallState() {
            return WhiteboardConstants.CallState.CONNECTED;
        }

        @Override
        public void sendMediaData(String eventName, JSONObject jsonObject, String callKey) {
            if (isIdInKey(callKey, localDeviceId)) {
                engine.sendDataToMediaClient(eventName, jsonObject);
            }
        }

        @Override
        public void sendMediaData(String eventName, JSONObject jsonObject) {
            engine.sendMediaDataToOtherUser(eventName, jsonObject, buildCallKey());
        }

        @Override
        public void endCall() {
            engine.endMediaCall();
            engine.endCall(callId, buildCallKey());
            changeState(new OffState());
        }

        @Override
        public void notifyNewCallRequest(String deviceId, boolean autoCall, boolean forceCall) {
            // Only a caller that is not part of the current key is considered; a repeat request
            // from the current remote is ignored.
            if (!isIdInKey(buildCallKey(), deviceId)) {
                // Same rule as in ConnectingState, but taking a force-flagged caller enters
                // ConnectingState(true), so connection errors are ignored until notifyCallInit.
                if (!forceCall) {
                    engine.sendLineBusy(callId, buildKeyForRemote(deviceId), true);
                } else {
                    // The old media and engine call are ended before remoteId changes, so both use
                    // the old key; the new caller is then accepted with the new key.
                    engine.endMediaCall();
                    engine.endCall(callId, buildCallKey());
                    remoteId = deviceId;
                    engine.acceptCall(buildCallKey());
                    // Entering with reconnecting true means connection errors are ignored until
                    // notifyCallInit with a key naming this device.
                    changeState(new ConnectingState(true));
                    eventBus.post(new ICallReconnectingEvent() {
                    });
                }
            }
        }

        @Override
        public void unmuteAudio() {
            engine.unmuteAudio();
        }

        @Override
        public void muteAudio() {
            engine.muteAudio();
        }

        @Override
        public WhiteboardConstants.SessionCallState getSessionCallState() {
            return WhiteboardConstants.SessionCallState.ACTIVE;
        }

        @Override
        public String getCallKey() {
            return buildCallKey();
        }

        @Override
        public void notifyOtherUserAudioDisconnected() {
            // Loss of the other user's audio ends the whole call and is reported as a retryable
            // unknown error.
            engine.endMediaCall();
            engine.endCall(callId, buildCallKey());
            changeState(new OffState());
            eventBus.post(new ICallErrorEvent() {
                @Override
                public String getReason() {
                    return WhiteboardConstants.CallErrorType.UNKNOWN_ERROR.toString();
                }

                @Override
                public boolean isRetry() {
                    return true;
                }
            });
        }
    }
}
