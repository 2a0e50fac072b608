package com.norsanix.managers.session;

import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.interfaces.engine.session.ISessionEngine;

import org.json.JSONObject;

/**
 * Contract for the audio/video call side of a live session. The session engine is handed in
 * through setSessionEngine, not built by the implementation.
 */
public interface ICallSession {


    void setMediaCallState(WhiteboardConstants.MediaCallState callState);

    void setSessionEngine(ISessionEngine sessionEngine);

    void setCallSessionId(Long currentSessionId);

    void startCall();

    void setCallId(String callId);

    void initiateCall(String token, String uid, String callId);


    void connectCall(String callId, String token, boolean isVideoOn);


    /**
     * Sends content to the participant in the given remote role.
     */
    void sendCallEvent(String remoteRole, JSONObject content);


    /**
     * Like sendCallEvent, but addressed to the single user given by targetUserId.
     */
    void sendCallEventTo(String remoteRole, JSONObject currentSession, String targetUserId);


    void setCallMuted(String callMuteStatus, boolean cameraStatus);


    /**
     * Mute and video state are set together for the named participant.
     */
    void setCallMutedAndVideo(String participantName, boolean callMuted, boolean videoOn);

    void setCallActive(boolean isCallActive);

    void stopCall();

    void removeParticipant(String remoteParticipant);


    void updateParticipant(String remoteRole, String muteStatus, boolean videoStatus);

    void setParticipantMuted(String callMuteStatus, boolean cameraStatus);

    void setVideoEnabled(boolean enabled);

    WhiteboardConstants.CallState getCallState();

    void setCallStatus(String callStatus);

    WhiteboardConstants.SessionCallState getSessionCallState();

    void setCallToken(String sessionToken);

    String getCallId();


    void setCallRoom(String callRoom);

    void leaveCall();

    void releaseCallResources();

    void onParticipantJoined(String participant);

    void muteSelf();

    void onParticipantLeft(String participant);

    void showWhiteboard();

    void hideWhiteboard();

    void startRecording();

    void stopRecording();

}
