/*
 * Lets PeerClient send signaling data and report stream removal, connection state and errors to
 * its owner.
 */
package com.norsanix.managers.common.Media;

import org.json.JSONObject;
import org.webrtc.MediaStream;

public interface PeerHelper {

    void sendSignal(String sessionId, JSONObject data);
    void onRemoteStreamRemoved(MediaStream mediaStream);
    void onConnectionStateChanged(String state);
    void onError(String error);
}
