/*
 * Manages one conference call at a time through a ConferenceClient that lives on a dedicated
 * CybeVikThread. startCall starts that thread, blocks until its Handler exists, then posts
 * startConnection. pauseCall, resumeCall and endCall post their work to the same handler.
 * RtcListenerImpl advances the join sequence: onConnected joins the conference, and onLoggedIn
 * picks a relay-only or audio-only join from the initiator flag. It hands status, error and
 * peer-closed events to the business executor, which walks the shared listener list. callActive
 * gates the call-level methods, so a repeated start or end does nothing.
 */
package com.norsanix.managers.common.Media;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.cybevik.client.ConferenceClient;
import com.cybevik.client.ConferenceListener;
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

/**
 * Runs a CybeVik ConferenceClient on its own looper thread and forwards status, error and peer
 * events on the business thread. sendSignal and reset do nothing.
 */
public class CybeVikMediaClient implements IRtcClient{

    /**
     * Set by each startCall and left in place after endCall, so pause and resume target the most
     * recently started thread.
     */
    private CybeVikThread thread;
    private static final String TAG = CybeVikMediaClient.class.getSimpleName();
    /**
     * Starts empty, so events raised before setMediaListeners reach no one.
     */
    private List<IMediaListener> listeners = new ArrayList<>();
    /**
     * Turned into text by onConnected with String.valueOf, so an id that was never set is sent as
     * "null".
     */
    private Long userId = null;
    private String loginToken = null;
    /**
     * Read only when startCall builds the thread, so a setRtcConfig after that only affects the
     * next call.
     */
    private String tenantName;
    /**
     * Null until the looper thread has run startConnection; pause, resume and the listener
     * callbacks all go through it.
     */
    private ConferenceClient cybeVikClient = null;
    private ConferenceListener rtcListener = new RtcListenerImpl();
    private boolean callActive = false;
    private IBusinessExecutor businessExecutor;
    /**
     * Read by onLoggedIn to pick relay-only or audio-only; only setInitiator changes it.
     */
    private boolean initiator = false;

    @Override
    public void init() {
        // Must run before any status, error or peer event arrives, because those handlers post
        // through businessExecutor.
        businessExecutor = BusinessExecutor.getInstance();
    }

    @Override
    public void setMediaListeners(List<IMediaListener> mediaListeners) {
        listeners = mediaListeners;
        Log.d(TAG, "setMediaListeners size: " + mediaListeners.size());
    }

    @Override
    public void startCall(boolean initiator) {
        Log.d(TAG, "startCall: " + callActive);
        // A second start while a call is active does nothing, so at most one looper thread exists
        // for an active call.
        if (!callActive) {
            callActive = true;
            // The tenant name is captured here, and later changes to the field do not reach this
            // thread.
            thread = new CybeVikThread(rtcListener, tenantName);
            thread.start();
            // Wait until the thread has prepared its looper and handler
            synchronized (thread) {
                try {
                    // The thread may have notified before this wait began.
                    while (thread.getHandler() == null) {
                        thread.wait();
                    }
                }
                catch (InterruptedException exception) {
                    Log.d(TAG, exception.getMessage());
                }
            }
            // The ConferenceClient is then built on the looper thread, with RtcListenerImpl as its
            // listener.
            thread.getHandler().post(new Runnable() {
                @Override
                public void run () {
                    thread.startConnection();
                }
            });
        }
    }

    @Override
    public void endCall() {

        Log.d(TAG, "endCall: " + callActive);
        // Ending twice, or ending without a start, is a no-op.
        if (callActive) {
            callActive = false;
            // Captured so the posted stop reaches this call's thread even if a later startCall
            // replaces the field first.
            final CybeVikThread endingThread = thread;
            endingThread.getHandler().post(new Runnable() {
                @Override
                public void run () {
                    endingThread.stopConnection();
                }
            });

        }
    }

    @Override
    public void sendSignal(String type, JSONObject signal) throws JSONException {

    }

    @Override
    public void reset() {

    }

    @Override
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    @Override
    public void onCallFailed() {
        // endCall clears callActive before listeners hear "failed", and they hear it on the
        // caller's thread; with no active call nothing is reported.
        if(callActive) {
            endCall();
            for (IMediaListener listener : listeners) {
                listener.onCallStateChanged(WhiteboardConstants.MediaCallState.failed.toString());
            }
        }
    }

    @Override
    public WhiteboardConstants.RtcCallType getCallType() {
        return WhiteboardConstants.RtcCallType.CYBEVIK;
    }

    @Override
    public void pauseCall() {
        if (callActive) {
            // Muting is posted to the looper thread and ignored when no call is active.
            thread.getHandler().post(new Runnable() {
                @Override
                public void run () {
                    thread.pauseConnection();
                }
            });

        }
    }

    @Override
    public void resumeCall() {
        if (callActive) {
            thread.getHandler().post(new Runnable() {
                @Override
                public void run () {
                    thread.resumeConnection();
                }
            });

        }
    }

    @Override
    public void setRtcConfig(RtcConfig rtcConfig) {
        tenantName = rtcConfig.getCybevikTenantName();
    }

    @Override
    public void setInitiator(boolean initiator) {
        this.initiator = initiator;
    }

    /**
     * Owns the Looper for one ConferenceClient; its handler stays null until run has prepared the
     * looper, and that is the condition startCall waits on.
     */
    private class CybeVikThread extends Thread {

        private ConferenceListener listener;
        private Handler handler;
        private String tenantName;
        private ConferenceClient client;

        public CybeVikThread(ConferenceListener listener, String tenantName) {
            this.listener = listener;
            this.tenantName = tenantName;
        }

        @Override
        public void run() {
            // Looper.prepare must come before new Handler(), which binds to the current thread's
            // looper; the notifyAll on the same monitor wakes startCall.
            Looper.prepare();
            handler = new Handler();
            synchronized(this) {
                notifyAll();
            }
            // Processes posted runnables here until stopConnection quits the looper, which lets
            // run return.
            Looper.loop();
        }

        public void startConnection() {
            Log.d(TAG, "startConnection: " + tenantName);
            Point size = new Point();
            size.x = 0;
            size.y = 0;
            client = new ConferenceClient(size, listener, tenantName, BaseApp.getAppContext());
            // Published to the outer field so the listener callbacks and pause or resume reach
            // this same client.
            cybeVikClient = client;
        }

        public void stopConnection() {
            Log.d(TAG, "stopConnection");
            client.disconnect();
            // This runs on the looper thread through the handler, so myLooper is this thread's own
            // looper, and quitting it ends the thread.
            if(Looper.myLooper() != null) {
                Looper.myLooper().quit();
            }
        }

        public void pauseConnection() {
            cybeVikClient.muteAudio();
        }

        public void resumeConnection() {
            cybeVikClient.unmuteAudio();
        }

        public Handler getHandler() {
            return handler;
        }
    }

    /**
     * Join steps call the client directly from the callback; status, error and peer events are
     * moved to the business thread before listeners are touched.
     */
    private class RtcListenerImpl implements ConferenceListener {


        @Override
        public void onConnected() {
            Log.d(TAG, "onConnectionReady: " + callActive);
            // A connection that completes after endCall does not join.
            if(callActive){
                cybeVikClient.joinConference(String.valueOf(userId), loginToken);
            }
        }

        @Override
        public void onConferenceReady() {
            Log.d(TAG, "onCallReady: ");

        }

        @Override
        public void onLocalStream(MediaStream localStream) {

        }

        @Override
        public void onLoggedIn() {
            Log.d(TAG, "onLoginCompleted");
            // Both joins use the login token set before the call.
            if (initiator) {
                cybeVikClient.joinRelayOnly(loginToken);
            }
            else {
                cybeVikClient.joinAudioOnly(loginToken);
            }
        }

        @Override
        public void onStatusChanged(final ConferenceListener.ConnectionStatus status) {
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onStatusChanged: " + String.valueOf(status));
                    // Closed, disconnecting and failed all become UNKNOWN_ERROR, connected becomes
                    // the connected call state, and every other status is only logged.
                    switch (status) {
                        case eStatusClosed:
                        case eStatusDisconnecting:
                        case eStatusFailed:
                            for (IMediaListener listener: listeners) {
                                listener.onError(WhiteboardConstants.CallErrorType.UNKNOWN_ERROR.toString());
                            }
                            break;

                        case eStatusConnected:
                            Log.d(TAG, "listeners size: " + listeners.size());
                            for (IMediaListener listener : listeners) {
                                listener.onCallStateChanged(WhiteboardConstants.MediaCallState.connected.toString());
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onError(final ConferenceListener.ErrorCode error) {
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run () {
                    Log.d(TAG, "handleError: " + String.valueOf(error));
                    // Every error code maps to UNKNOWN_ERROR; the specific code shows up only in
                    // the log.
                    for (IMediaListener listener : listeners) {
                        listener.onError(WhiteboardConstants.CallErrorType.UNKNOWN_ERROR.toString());
                    }
                }
            });
        }

        @Override
        public void onRemoteStream(MediaStream peerStream, int peerId) {

        }

        @Override
        public void onPeerClosed(int peerId) {
            Log.d(TAG, "onRemoveRemoteStream: ");
            // The peerId is not passed on; listeners only learn that a remote stream went away.
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run () {
                    for (IMediaListener listener : listeners) {
                        listener.onRemoteStreamRemoved();
                    }
                }
            });
        }
    }

}
