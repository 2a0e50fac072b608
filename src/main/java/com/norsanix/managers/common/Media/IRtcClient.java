package com.norsanix.managers.common.Media;

import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.interfaces.business.authentication.events.RtcConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call backend. MediaHandler calls init before any setter and replaces the whole client when
 * the call type changes.
 */
public interface IRtcClient {

    void init();
    void setRtcConfig(RtcConfig rtcConfig);
    void setUserId(Long userId);
    void setLoginToken(String loginToken);
    /**
     * CybeVikMediaClient keeps the list it is given, not a copy, so later edits to that list
     * reach it.
     */
    void setMediaListeners(List<IMediaListener> mediaListener);
    void startCall(boolean initiator);
    void setInitiator(boolean initiator);
    void endCall();
    void sendSignal(String type, JSONObject signal) throws JSONException;
    void reset();
    void onCallFailed();
    WhiteboardConstants.RtcCallType getCallType();
    void pauseCall();
    void resumeCall();
}
