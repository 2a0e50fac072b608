/*
 * Wraps one WebRTC PeerConnection for an audio-only call and turns its SDP and ICE events into
 * JSON signals for a PeerHelper. initConnection creates the factory and local stream, and on the
 * initiator side it builds the connection and starts an offer. The answering side builds its
 * connection only when handleSignal gets an OFFER; it sets that as the remote description and
 * answers. SDPObserverNorsanix sets each created description locally and sends it.
 * PCObsereverNorsanix forwards local candidates and ICE state. close releases the connection
 * before the factory that made it.
 */
package com.norsanix.managers.common.Media;

import android.content.Context;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.interfaces.business.authentication.events.RtcConfig;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/*
  Simple Peer Connection implementation
*/
public class PeerClient {

    private static final String TAG = PeerClient.class.getSimpleName();
    private PeerConnection peerConnection;
    private PeerConnectionFactory peerConnectionFactory;
    private MediaConstraints pcConstraints;
    private MediaConstraints sdpConstraints;
    private SDPObserverNorsanix sdpObserver;
    /**
     * Kept for the whole instance; each createPeerConnection appends two servers, so a second
     * connection from the same instance is given four entries.
     */
    private LinkedList<PeerConnection.IceServer> iceServers;
    private MediaStream localStream;
    private MediaStream remoteStream;
    /**
     * Default until setRtcConfig runs; createPeerConnection reads the server addresses and
     * credentials from it, so it must be set first.
     */
    private RtcConfig rtcConfig = new RtcConfig();
    private PeerHelper peerHelper;

    public PeerClient(Context context, PeerHelper peerHelper) {
        this.peerHelper = peerHelper;
        // A false return is reported through peerHelper, but construction carries on.
        if (!PeerConnectionFactory.initializeAndroidGlobals(context, true, true, true)) {
            this.peerHelper.onError("Failed to initializeAndroidGlobals");
        }
        pcConstraints = new MediaConstraints();
        sdpConstraints = new MediaConstraints();
        iceServers = new LinkedList<>();
    }

    public void initConnection (boolean isInitiator) {

        // A new factory for each connection; close disposes it.
        peerConnectionFactory = new PeerConnectionFactory();
        // Created empty; createPeerConnection adds the audio track and attaches it.
        localStream = peerConnectionFactory.createLocalMediaStream("ARDAMS");
        // One observer handles both creating and setting descriptions, on either side of the call.
        sdpObserver = new SDPObserverNorsanix();
        // Only the initiator builds its connection here; the answering side waits for an OFFER in
        // handleSignal.
        if (isInitiator) {
            peerConnection = createPeerConnection();
            // These entries build up on the shared sdpConstraints, which handleSignal also passes
            // to createAnswer.
            sdpConstraints.optional.add(
                    new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            sdpConstraints.optional.add(
                    new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
            // The offer comes back through SDPObserverNorsanix.onCreateSuccess, which sets it
            // locally and signals it.
            peerConnection.createOffer(sdpObserver, sdpConstraints);
        }
    }

    public void close() {
        // The connection is closed and disposed before its factory; nulling both makes a second
        // close call do nothing.
        if (null != peerConnection) {
            peerConnection.close();
            peerConnection.dispose();
            peerConnection = null;
        }
        if (null != peerConnectionFactory) {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }
    }

    public void handleSignal(String type, JSONObject signal) throws JSONException {

        // Upper-casing makes "offer" and "Offer" both take the OFFER branch; any other type is
        // ignored.
        String signalType = type.toUpperCase();
        if ("OFFER".equals(signalType)) {
            // Uses the factory from initConnection, so initConnection(false) must have run before
            // the first OFFER.
            peerConnection = createPeerConnection();
            // The offer text sits one level down at sdp.sdp, the shape onCreateSuccess sends as an
            // offer's data: {"sdp":{"type":"offer","sdp":"<text>"},"audioOnly":"true"}.
            SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.OFFER,
                    signal.getJSONObject("sdp").getString("sdp"));
            peerConnection.setRemoteDescription(sdpObserver, sessionDescription);
            // The answer comes back through onCreateSuccess, which sets it locally and signals it
            // as ANSWER.
            peerConnection.createAnswer(sdpObserver, sdpConstraints);
        } else if ("ANSWER".equals(signalType)){
            // An answer's sdp is a plain string at the top level, matching the
            // {"type":"answer","sdp":"<text>"} data that onCreateSuccess sends.
            SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.ANSWER,
                    signal.getString("sdp"));
            // Needs the connection built by initConnection(true).
            peerConnection.setRemoteDescription(sdpObserver, sessionDescription);
        } else if ("CANDIDATE".equals(signalType)) {
            // Reads the same id, label and candidate keys that onIceCandidate writes into its
            // inner data object.
            peerConnection.addIceCandidate(new IceCandidate(
                    signal.getString("id"),
                    signal.getInt("label"),
                    signal.getString("candidate")));
        }
    }

    private PeerConnection createPeerConnection() {

        pcConstraints.optional.add(
                new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        // Adds one server given only by URL, then a TURN server with user name and password, all
        // taken from rtcConfig.
        iceServers.add(new PeerConnection.IceServer(rtcConfig.getRtcIceServer()));
        iceServers.add(new PeerConnection.IceServer(
                rtcConfig.getRtcTurnServer(),
                rtcConfig.getRtcTurnServerUserName(),
                rtcConfig.getRtcTurnServerPassword()));

        PeerConnection pc = peerConnectionFactory.createPeerConnection(
                iceServers, pcConstraints, new PCObsereverNorsanix());
        MediaConstraints audioContraints = new MediaConstraints();
        audioContraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        audioContraints.optional.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        audioContraints.optional.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
        audioContraints.optional.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        AudioTrack localAudioTrack = peerConnectionFactory.createAudioTrack(
                        "ARDAMSa" + 0,
                        peerConnectionFactory.createAudioSource(audioContraints));
        // The track goes into the shared localStream, which is then attached to this connection.
        localStream.addTrack(localAudioTrack);
        pc.addStream(localStream);
        return pc;
    }

    public void setRtcConfig(RtcConfig rtcConfig) {
        this.rtcConfig = rtcConfig;
    }

    class PCObsereverNorsanix implements PeerConnection.Observer {

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            Log.d(TAG,  "signaling state changed" + signalingState);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            Log.d(TAG,  "ice connection state changed" + iceConnectionState);
            // CONNECTED and COMPLETED both report "connected", FAILED and DISCONNECTED report
            // their own names, and every other state is only logged.
            if (PeerConnection.IceConnectionState.CONNECTED.equals(iceConnectionState)
                    || PeerConnection.IceConnectionState.COMPLETED.equals(iceConnectionState)) {
                peerHelper.onConnectionStateChanged("connected");
            } else if (PeerConnection.IceConnectionState.FAILED.equals(iceConnectionState)) {
                peerHelper.onConnectionStateChanged("failed");
            } else if (PeerConnection.IceConnectionState.DISCONNECTED.equals(iceConnectionState)) {
                peerHelper.onConnectionStateChanged("disconnected");
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {
            Log.d(TAG,  "on ice connection reveiving change" + b);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            Log.d(TAG,  "on ice gathering state change" + iceGatheringState);
        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            Log.d(TAG,  "local ice candidates received" + iceCandidate);
            try {
                JSONObject json = new JSONObject();
                // The payload sent is
                // {"type":"CANDIDATE","data":{"type":"candidate","candidate":...,"label":...,"id":...}}.
                json.put("type", "candidate");
                json.put("candidate", iceCandidate.sdp);
                json.put("label", iceCandidate.sdpMLineIndex);
                json.put("id", iceCandidate.sdpMid);

                JSONObject signal = new JSONObject();
                signal.put("type", "CANDIDATE");
                signal.put("data", json);
                peerHelper.sendSignal("videochat", signal);
            } catch (JSONException exception) {
                // On a JSON failure the candidate is dropped and an error is reported instead.
                peerHelper.onError("JSON Exception onIceCandidate");
                Log.e(TAG, "JSON Exception onIceCandidate", exception);
            }
        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            Log.d(TAG,  "remote stream received");
            // Only stored here; the stream plays without further work.
            remoteStream = mediaStream;
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            // Passes the removed stream to the helper without touching remoteStream.
            peerHelper.onRemoteStreamRemoved(mediaStream);
            Log.d(TAG,  "remote stream removed");
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            Log.d(TAG,  "data channel received");
        }

        @Override
        public void onRenegotiationNeeded() {
            Log.d(TAG,  "renegotiation needed");
        }
    }

    class SDPObserverNorsanix implements SdpObserver {

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {

            try {
                JSONObject signal = new JSONObject();
                JSONObject sdp = new JSONObject();
                // An offer gets an extra audioOnly flag next to its sdp object; an answer is sent
                // with the sdp object itself as data.
                if (SessionDescription.Type.OFFER.equals(sessionDescription.type)) {
                    signal.put("type", "OFFER");
                    sdp.put("type", "offer");
                    sdp.put("sdp", sessionDescription.description);
                    JSONObject message = new JSONObject();
                    message.put("sdp", sdp);
                    message.put("audioOnly", "true");
                    signal.put("data", message);
                } else if (SessionDescription.Type.ANSWER.equals(sessionDescription.type)) {
                    signal.put("type", "ANSWER");
                    sdp.put("type", "answer");
                    sdp.put("sdp", sessionDescription.description);
                    signal.put("data", sdp);
                }
                // Set locally with this same observer before sending, so a failure to set it
                // reaches onSetFailure and peerHelper.onError.
                peerConnection.setLocalDescription(this, sessionDescription);
                Log.d(TAG, "created session type" + sessionDescription.type);
                Log.d(TAG, "created session desciption" + sessionDescription.description);
                peerHelper.sendSignal("videochat", signal);
            } catch (JSONException exception) {
                peerHelper.onError("JSON Exception onCreateSucess");
                Log.e(TAG, "JSON Exception onCreateSucess", exception);
            }
        }

        @Override
        public void onSetSuccess() {
            Log.d(TAG, "description set successfully");
        }

        @Override
        public void onCreateFailure(String s) {
            Log.e(TAG, "failure on creating description" + s);
            // The helper gets only the fixed text; the detail string from WebRTC appears only in
            // the log.
            peerHelper.onError("failure on creating description");
        }

        @Override
        public void onSetFailure(String s) {
            Log.e(TAG, "failure on setting description" + s);
            peerHelper.onError("failure on setting description");
        }
    }
}
