package com.norsanix.managers.common.Media;

import com.norsanix.Utilities.WhiteboardConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-call controls. In MediaHandler, call start, stop and signals go through the media strategy,
 * and the rest go straight to the current client.
 */
public interface IMediaOperations {

    void setCallType(WhiteboardConstants.RtcCallType rtcCallType);
    void setMediaListener(IMediaListener mediaListener);
    void setLoginToken(String token);
    void startCall(boolean initiator);
    void setInitiator(boolean initiator);
    void stopCall();
    void sendSignal(String type, JSONObject data) throws JSONException;
    WhiteboardConstants.RtcCallType getCallType();
    void pauseCall();
    void resumeCall();
}
