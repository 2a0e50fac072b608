/*
 * Declares the call side of a whiteboard session. It has setters for the engine, session id,
 * auto-call mode and media state, and actions that start, accept, reject, end, mute and unmute a
 * call. Notification methods report acceptance, conflicts, errors and peer joins or disconnects,
 * usually identified by a call key or device id. Two readers expose the call state and the call
 * key.
 */
package com.norsanix.managers.session;

import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.interfaces.engine.session.ISessionEngine;

import org.json.JSONObject;

public interface ICallSession {


    void setMediaCallState(WhiteboardConstants.MediaCallState callState);

    void setSessionEngine(ISessionEngine sessionEngine);

    void setCallSessionId(Long currentSessionId);

    void endCall();

    void notifyCallAccepted(String callKey);

    void notifyOtherUserCallDetail(String callKey, String callState, String deviceId);


    void notifyOtherUserError(String callKey, String reason, boolean retry);


    void sendCallEvent(String remoteRole, JSONObject content);


    /**
     * Same as sendCallEvent, plus the id of the single user the event is addressed to.
     */
    void sendCallEventTo(String remoteRole, JSONObject currentSession, String targetUserId);


    void notifyConnectionError(String reason, boolean retry);


    void notifyNewCallRequest(String deviceId, boolean autoCall, boolean forceCall);

    void startCall(boolean waiting);

    void acceptCall();

    void notifyCallInit(String callKey);


    void notifyCallConflict(String callKey, String deviceId, boolean auto);

    void notifyCallRequestDeclined(String reason, boolean retry);

    void setAutoCallMode(boolean autoCall);

    /**
     * Returns a CallState; getSessionCallState below returns a separate SessionCallState type.
     */
    WhiteboardConstants.CallState getCallState();

    void notifyCallConnected(String callKey);

    WhiteboardConstants.SessionCallState getSessionCallState();

    void notifyOtherUserJoined(String deviceId);

    String getCallKey();


    void notifyOtherUserDisconnected(String deviceId);

    void rejectCall();

    void notifyOtherMeDisconnected();

    void onEndCallReceived(String callKey);

    void notifyWhiteboardDisconnected();

    void onPageLeave(String deviceId);

    void notifyOtherUserAudioDisconnected();

    void notifyCallAcceptedByMe();

    void unmuteAudio();

    void muteAudio();

}
