/*
 * Receives a media client's errors, call state changes, signals and remote stream removal.
 */
package com.norsanix.managers.common.Media;

import org.json.JSONObject;

public interface IMediaListener {

    void onError(String error);
    void onCallStateChanged(String callState);
    void onSignal(String type, JSONObject data);
    void onRemoteStreamRemoved();
}
