/*
 * A single shared instance chooses and owns the current IRtcClient. startMedia picks the strategy
 * and builds the first client. applyConfig and setCallType rebuild the client when the configured
 * type changes, first failing any active call on the old client. createClient replays the listener
 * list, user id and rtcConfig into each new client. Most methods dereference rtcClient, so
 * startMedia or applyConfig has to run before them.
 */
package com.norsanix.managers.common.Media;

import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.RtcConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaHandler implements IMedia, IMediaOperations {

    private static final String TAG = MediaHandler.class.getSimpleName();
    /**
     * Created eagerly when the class loads.
     */
    private static MediaHandler instance = new MediaHandler();
    /**
     * Stays DisableStrategy unless startMedia(true) runs; nothing switches it back.
     */
    private IMediaStrategy strategy = new DisableStrategy();
    /**
     * Starts as CYBEVIK, so clients are CybeVik ones until applyConfig names another type.
     */
    private WhiteboardConstants.RtcCallType callType = WhiteboardConstants.RtcCallType.CYBEVIK;
    /**
     * Default config until applyConfig replaces it; every new client receives whatever is held
     * here.
     */
    private RtcConfig rtcConfig = new RtcConfig();
    private IRtcClient rtcClient;
    /**
     * The same list object is handed to every client built, so clearing or refilling it here
     * changes what CybeVikMediaClient sees.
     */
    private List<IMediaListener> listeners = new ArrayList<>();
    private UserProfile userProfile;
    /**
     * Assigned in startMedia; DisableStrategy.start posts its error through it.
     */
    private IBusinessExecutor businessExecutor;

    public static MediaHandler getInstance() {
        return instance;
    }

    @Override
    public void startMedia(boolean isMediaEnabled) {
        Log.d(TAG, "onStart: isMediaEnabled " + isMediaEnabled);
        businessExecutor = BusinessExecutor.getInstance();
        if (isMediaEnabled) {
            strategy = new EnableStrategy();
        }
        // Builds with whatever callType and rtcConfig are current at this point.
        createClient();
    }

    @Override
    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
        // Needs a client to exist already; createClient also replays this id into later clients.
        rtcClient.setUserId(this.userProfile.getUserId());
    }

    @Override
    public void handleAuthenticationLost() {
        Log.d(TAG, "onAuthenticationLost");
        // The client resets first; clearing the shared list then also detaches the old listener
        // from the client, which holds the same list.
        rtcClient.reset();
        listeners.clear();
    }

    @Override
    public void stopMedia() {

    }

    @Override
    public void applyConfig(AppConfig appConfig) {
        rtcConfig = appConfig.getRtcConfig();
        // The current client takes the new rtcConfig, and a client built for a new call type gets
        // it too, so the final client always holds it whether or not the call type changes.
        if (null == rtcClient) {
            createClient();
        } else {
            rtcClient.setRtcConfig(rtcConfig);
        }
        // The type name is parsed only after the config has been applied, so the new config
        // survives even when parsing fails.
        String rtcClientType = rtcConfig.getRtcClientType();
        try {
            setCallType(WhiteboardConstants.RtcCallType.valueOf(rtcClientType));
        } catch (IllegalArgumentException illegalArgumentException) {
            // A name that is not a RtcCallType constant is logged, and the client and call type
            // stay as they are.
            Log.w(TAG, illegalArgumentException.getMessage());
        }
    }

    @Override
    public void setMediaListener(IMediaListener mediaListener) {
        // Clearing first keeps at most one listener; the same list object is reused and handed to
        // the current client again.
        listeners.clear();
        listeners.add(mediaListener);
        rtcClient.setMediaListeners(listeners);
    }

    @Override
    public void startCall(boolean initiator) {
        strategy.start(initiator);
    }

    @Override
    public void stopCall() {
        strategy.stop();
    }

    @Override
    public void sendSignal(String type, JSONObject signal) throws JSONException {
        strategy.sendSignal(type, signal);
    }

    @Override
    public void setCallType(WhiteboardConstants.RtcCallType rtcCallType) {

        Log.d(TAG, "previous callType: " + callType);
        Log.d(TAG, "new callType: " + rtcCallType);
        // Example: callType CYBEVIK and argument NORSANIX: the old client fails any active call,
        // callType becomes NORSANIX, and a NorsanixMediaClient is built. The same type, or
        // UNKNOWN, changes nothing.
        if (!callType.equals(rtcCallType)
        && !WhiteboardConstants.RtcCallType.UNKNOWN.equals(rtcCallType)) {

            // This has to run on the old client before createClient replaces it; otherwise its
            // active call would be left running with no reference to it.
            rtcClient.onCallFailed();
            callType = rtcCallType;
            createClient();
        }
    }

    @Override
    public WhiteboardConstants.RtcCallType getCallType() {
        // This is taken from the client rather than the callType field, because types other than
        // NORSANIX fall back to a CybeVik client.
        return rtcClient.getCallType();
    }

    @Override
    public void setLoginToken(String token) {
        rtcClient.setLoginToken(token);
    }

    @Override
    public void pauseCall() {
        rtcClient.pauseCall();
    }

    @Override
    public void resumeCall() {
        rtcClient.resumeCall();
    }

    @Override
    public void setInitiator(boolean initiator) {
        rtcClient.setInitiator(initiator);
    }

    // Builds a fresh client for the current call type and hands it the known state
    private void createClient() {
        // Any type other than NORSANIX gets a CybeVik client.
        switch (callType) {

            case NORSANIX:
                rtcClient = new NorsanixMediaClient();
                break;
            case CYBEVIK:
                rtcClient = new CybeVikMediaClient();
                break;
            default:
                rtcClient = new CybeVikMediaClient ();
                break;
        }
        rtcClient.init();
        rtcClient.setMediaListeners(listeners);
        // The user id is replayed only after a profile has been set.
        if (null != userProfile) {
            rtcClient.setUserId(userProfile.getUserId());
        }
        rtcClient.setRtcConfig(rtcConfig);
    }

    interface IMediaStrategy {
        void start(boolean initiator);
        void stop();
        void sendSignal(String type, JSONObject signal) throws JSONException;
    }

    /**
     * Reads rtcClient at call time, so it follows every client replacement.
     */
    class EnableStrategy implements IMediaStrategy {

        @Override
        public void start(boolean initiator) {
            rtcClient.startCall(initiator);
        }

        @Override
        public void stop() {
            rtcClient.endCall();
        }

        @Override
        public void sendSignal(String type, JSONObject signal) throws JSONException {
            rtcClient.sendSignal(type, signal);
        }
    }

    class DisableStrategy implements IMediaStrategy {

        @Override
        public void start(boolean initiator) {
            // Posted to the business thread, the same thread on which the CybeVik client delivers
            // its status events.
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                        for (IMediaListener listener : listeners) {
                            listener.onError(WhiteboardConstants.CallErrorType.NO_MEDIA_SUPPORT.toString());
                        }
                }
            });
        }

        @Override
        public void stop() {

        }

        @Override
        public void sendSignal(String type, JSONObject signal) throws JSONException {

        }
    }
}
