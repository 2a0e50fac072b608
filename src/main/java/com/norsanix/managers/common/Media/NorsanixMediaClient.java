/*
 * Bridges a peer connection to a list of media listeners. init creates the PeerClient and hands it
 * the inline PeerHelper. Each PeerHelper callback is reposted to the business thread and fanned
 * out to every listener. Incoming signals, RTC config and call start and stop go the other way,
 * into the PeerClient. The active flag ties startCall, endCall and onCallFailed together so the
 * connection is closed at most once per started call. init must run before any method that uses
 * peerClient or businessExecutor.
 */
package com.norsanix.managers.common.Media;

import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.BaseApp;
import com.norsanix.interfaces.business.authentication.events.RtcConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;

public class NorsanixMediaClient implements IRtcClient {
    private static final String logTag = NorsanixMediaClient.class.getSimpleName();

    private IBusinessExecutor businessExecutor;
    private List<IMediaListener> listeners = new ArrayList<>();
    private boolean active = false;
    private PeerClient peerClient;
    /**
     * Each PeerClient callback is reposted to the business thread before the listener loop, so
     * listeners are called there. run() reads the listeners field when it executes, so the list
     * current at delivery time is the one used.
     */
    private PeerHelper peerHelper = new PeerHelper() {
        @Override
        public void onError(final String errorMessage) {
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    for(IMediaListener listener: listeners){
                        listener.onError(errorMessage);
                    }
                }
            });
        }

        @Override
        public void sendSignal(final String type, final JSONObject payload) {
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    for(IMediaListener listener: listeners){
                        listener.onSignal(type, payload);
                    }
                }
            });
        }

        @Override
        public void onConnectionStateChanged(final String state) {
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    for(IMediaListener listener: listeners){
                        listener.onCallStateChanged(state);
                    }
                }
            });
        }

        @Override
        public void onRemoteStreamRemoved(MediaStream stream) {
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    for(IMediaListener listener: listeners){
                        listener.onRemoteStreamRemoved();
                    }
                }
            });
        }
    };


    @Override
    public void init() {
        businessExecutor = BusinessExecutor.getInstance();
        peerClient = new PeerClient(BaseApp.getAppContext(), peerHelper);
    }

    @Override
    public void setMediaListeners(List<IMediaListener> listeners) {
        // Keeps the caller's list object itself, so the caller's later changes are seen here and
        // reset() clears the caller's list too.
        this.listeners = listeners;
    }

    @Override
    public void startCall(boolean initiator) {
        // Without active set, endCall and onCallFailed do nothing for this call.
        active = true;
        peerClient.initConnection(initiator);
    }

    @Override
    public void setUserId(Long userId) {

    }

    @Override
    public void setLoginToken(String token) {

    }

    @Override
    public void endCall() {
        // This guard means repeated endCall calls, including the one inside onCallFailed, close
        // the PeerClient only once.
        if (active) {
            active = false;
            peerClient.close();
        }
    }

    @Override
    public void onCallFailed() {
        // Only the first failure of an active call is reported, because endCall clears active and
        // a second onCallFailed finds it false. Unlike the PeerHelper callbacks, listeners here
        // are notified on the caller's thread.
        if (active) {
            endCall();

            for(IMediaListener listener: listeners){
                listener.onCallStateChanged(WhiteboardConstants.MediaCallState.failed.toString());
            }
        }
    }

    @Override
    public void pauseCall() {

    }

    @Override
    public void resumeCall() {

    }

    @Override
    public void reset() {
        Log.d(logTag, "onStop");
        // Only the listeners are dropped; a running call keeps going and active is not cleared.
        listeners.clear();
    }

    @Override
    public WhiteboardConstants.RtcCallType getCallType() {
        return WhiteboardConstants.RtcCallType.NORSANIX;
    }

    @Override
    public void sendSignal(String type, JSONObject payload) throws JSONException {
        // Incoming signal from the remote side, handed straight to the PeerClient; any
        // JSONException propagates to the caller.
        peerClient.handleSignal(type, payload);
    }

    @Override
    public void setRtcConfig(RtcConfig rtcConfig) {
        peerClient.setRtcConfig(rtcConfig);
    }

    @Override
    public void setInitiator(boolean initiator) {

    }
}
