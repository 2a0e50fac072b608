/*
 * Drives a guest's side of a WebRTC conference. It exchanges JSON with a signalling server over an
 * Autobahn WebSocket and builds a single PeerConnection to that server. Calls must come in order:
 * the constructor opens the socket, joinConference sends the login once the socket is connected,
 * and joinAudioOnly or joinRelayOnly asks for ICE servers once a session exists. Each server reply
 * passes through handleMessage, which stores the id and session, starts the ping timer, builds the
 * local stream and peer, and applies the remote answer and candidates. The inner Peer receives
 * WebRTC callbacks, sends the offer and local candidates back over the socket, and maps ICE states
 * to listener statuses.
 */
package com.cybevik.client;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketOptions;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import com.cybevik.client.ConferenceListener.ConnectionStatus;
import com.cybevik.client.ConferenceListener.ErrorCode;
import com.cybevik.protocol.MessageTypes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoSource;

/**
 * Holds the signalling state (conferenceId, userId, sessionId). After login, every outgoing
 * message copies it into its confId, id and session fields.
 */
public class ConferenceClient {
    final String logTag = "ConfLink - Client: ";
    private String guestName = "GuestName";
    private String conferenceId = "";
    /**
     * Both stay empty until a loginResponse with status "0" fills them; joinAudioOnly treats an
     * empty sessionId as not logged in.
     */
    private String userId = "";
    private String sessionId = "";

    private String serverUrl = "";
    private PeerConnectionFactory peerFactory;
    private ConferenceListener listener;
    private ArrayList<String> pendingMessages = new ArrayList<>();
    private MediaConfig mediaConfig;
    private MediaConstraints mediaConstraints = new MediaConstraints();
    private MediaStream localStream;
    private VideoSource videoSource;
    /**
     * Has one entry, so slot 0 is the only index createPeer and removePeer accept; any other slot
     * throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] activeSlots = new boolean[1];
    /**
     * Keyed by the id passed to createPeer, which handleMessage sets to guestName.
     */
    private HashMap<String, Peer> peers = new HashMap<>();
    /**
     * Filled from turnCredentialsResponse before the Peer is built; Peer's constructor reads it,
     * so it must be complete by then.
     */
    private LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
    /**
     * The peer that receives the server's answer and candidates. It is null until a
     * turnCredentialsResponse has been handled, so an earlier videoConfResponse or
     * confMainCandidate throws and ends in eNotSupportedProtocol.
     */
    private Peer currentPeer;
    /**
     * Cleared by joinAudioOnly. It decides whether startCall opens the camera, whether the offer
     * asks to receive video, and whether the request is videoConfRequest or voiceConfRequest.
     */
    private boolean videoEnabled = true;
    /**
     * Set by joinRelayOnly; changes how turnCredentialsResponse is parsed and makes the Peer use
     * relay-only ICE.
     */
    private boolean relayOnly = false;


    /**
     * Set to null in disconnect when it was connected, which is why callers test for null before
     * isConnected.
     */
    WebSocketConnection webSocket = new WebSocketConnection();


    Timer keepAliveTimer;
    TimerTask keepAliveTask;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed the client; the
     * ping timer uses it to send from that thread rather than from the Timer thread.
     */
    final Handler mainHandler = new Handler();

    /**
     * Below API 15 only eNotSupported is reported: no factory is made and no socket is opened.
     * Otherwise the WebRTC globals are set up for audio and video, with hardware acceleration
     * taken from mediaConfig, and connecting starts at once.
     */
    public ConferenceClient(Point size, ConferenceListener listener, String serverUrl, Context ctx) {
        mediaConfig = new MediaConfig(true, true, size.x, size.y, 9, 1, "VP8", false, 1, "opus", true);
        this.listener = listener;
        this.serverUrl = serverUrl;
        if (Build.VERSION.SDK_INT < 15) {
            this.listener.onError(ConferenceListener.ErrorCode.eNotSupported);
        } else {
            PeerConnectionFactory.initializeAndroidGlobals(
                    ctx, true, true, mediaConfig.hwAcceleration);
            peerFactory = new PeerConnectionFactory();
            connect();
        }
    }

    /**
     * Needs the socket already open, after onConnected; otherwise eConnectionError is reported and
     * nothing is sent. The stored name and conference id are reused by every later message.
     */
    public void joinConference(String name, String conferenceId) {
        if (webSocket != null && webSocket.isConnected()) {
            this.guestName = name;
            this.conferenceId = conferenceId;
            sendLogin();
        } else {
            listener.onError(ConferenceListener.ErrorCode.eConnectionError);
        }
    }

    /**
     * Needs a session from a successful login and the same conference id given to joinConference,
     * compared without case; either failure is reported instead of sending. Clearing videoEnabled
     * makes startCall skip the camera and makes the offer a voiceConfRequest without
     * OfferToReceiveVideo.
     */
    public void joinAudioOnly(String confId) {
        if (sessionId.equals("")) {
            listener.onError(ConferenceListener.ErrorCode.eLoginRequired);
        } else if (conferenceId.equalsIgnoreCase(confId)) {
            videoEnabled = false;
            sendTurnCredentialsRequest();
        } else {
            listener.onError(ConferenceListener.ErrorCode.eConferenceNotValid);
        }
    }

    public void joinRelayOnly(String confId) {
        // The flag is set before joinAudioOnly runs its checks, so it stays set even when that
        // call reports an error.
        relayOnly = true;
        joinAudioOnly(confId);
    }

    private void sendLogin() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("type", "guestLoginRequest");
            jsonObj.put("name", guestName);
            jsonObj.put("confId", conferenceId);
            // id and session go out empty because neither exists before the loginResponse.
            jsonObj.put("id", "");
            jsonObj.put("session", "");
            webSocket.sendTextMessage(jsonObj.toString());
        } catch (Exception e) {
            Log.e(logTag + ": sendLogin", e.getMessage());
            e.printStackTrace();
        }
    }

    private void sendTurnCredentialsRequest() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("type", "turnCredentialsRequest");
            jsonObj.put("confId", conferenceId);
            jsonObj.put("id", userId);
            jsonObj.put("session", sessionId);
            // The shape of the server's reply depends on this flag; handleMessage parses it using
            // the same relayOnly value.
            jsonObj.put("relay", relayOnly);
            webSocket.sendTextMessage(jsonObj.toString());
        } catch (Exception e) {
            Log.e(logTag + " :sendTurnCredRequest", e.getMessage());
            e.printStackTrace();
        }
    }

    private void sendPing() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("type", "ping");
            jsonObj.put("id", userId);
            jsonObj.put("session", sessionId);
            webSocket.sendTextMessage(jsonObj.toString());
        } catch (Exception e) {
            Log.e(logTag + ": sendLogin", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Disables the first audio track when a local stream has one; the server is told in either
     * case, even before a call exists.
     */
    public void muteAudio() {
        if (localStream != null && localStream.audioTracks != null &&
                localStream.audioTracks.size() > 0)
            localStream.audioTracks.get(0).setEnabled(false);
        sendCommand(ConfCommand.eConfAudioMuted, "");
    }

    public void unmuteAudio() {
        if (localStream != null && localStream.audioTracks != null &&
                localStream.audioTracks.size() > 0)
            localStream.audioTracks.get(0).setEnabled(true);
        sendCommand(ConfCommand.eConfAudioUnmuted, "");
    }

    /**
     * The switch only picks the type field; confId, userName, id and session are added for every
     * command, and applicationData only for eConfApplicationData.
     */
    private void sendCommand(ConfCommand cmd, String applicationData) {
        try {
            JSONObject jsonObj = new JSONObject();
            switch (cmd) {
                case eConfAudioMuted:
                    jsonObj.put("type", "confAudioMuted");
                    break;
                case eConfAudioUnmuted:
                    jsonObj.put("type", "confAudioUnmuted");
                    break;
                case eConfVideoMuted:
                    jsonObj.put("type", "confVideoMuted");
                    break;
                case eConfVideoUnmuted:
                    jsonObj.put("type", "confVideoUnmuted");
                    break;
                case eConfApplicationData:
                    jsonObj.put("type", "confApplicationData");
                    jsonObj.put("applicationData", applicationData);
                    break;
                default:
                    jsonObj.put("type", "ping");
                    break;
            }
            jsonObj.put("confId", conferenceId);
            jsonObj.put("userName", guestName);
            jsonObj.put("id", userId);
            jsonObj.put("session", sessionId);
            webSocket.sendTextMessage(jsonObj.toString());
        } catch (Exception e) {
            Log.e(logTag + ": sendCommand", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Called from Peer.onCreateSuccess with the offer. With video the request is videoConfRequest
     * with maxBitrateKbps "256" as a string; without video it is voiceConfRequest with "0". The
     * SDP type is sent in canonical form, e.g. "offer".
     */
    private void sendVideoConfRequest(SessionDescription sdp) {
        try {
            JSONObject jsonObj = new JSONObject();
            if (videoEnabled) {
                jsonObj.put("type", "videoConfRequest");
                jsonObj.put("maxBitrateKbps", "256");
            } else {
                jsonObj.put("type", "voiceConfRequest");
                jsonObj.put("maxBitrateKbps", "0");
            }
            jsonObj.put("confId", conferenceId);
            jsonObj.put("userId", userId);
            jsonObj.put("userName", guestName);
            jsonObj.put("bundleMode", "planB");
            JSONObject sdpObj = new JSONObject();
            sdpObj.put("type", sdp.type.canonicalForm());
            sdpObj.put("sdp", sdp.description);
            jsonObj.put("sdp", sdpObj);
            jsonObj.put("maxDisplays", 1);
            jsonObj.put("id", userId);
            jsonObj.put("session", sessionId);
            webSocket.sendTextMessage(jsonObj.toString());
        } catch (Exception e) {
            Log.e(logTag + " :sendVideoConfRequest", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Wraps one local candidate as candidate, sdpMid and sdpMLineIndex, the same field names
     * handleMessage reads from confMainCandidate.
     */
    private void sendMainCandidate(IceCandidate candidate) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("type", "confMainCandidate");
            jsonObj.put("confId", conferenceId);
            JSONObject candidateObj = new JSONObject();
            candidateObj.put("candidate", candidate.sdp);
            candidateObj.put("sdpMid", candidate.sdpMid);
            candidateObj.put("sdpMLineIndex", candidate.sdpMLineIndex);
            jsonObj.put("candidate", candidateObj);
            jsonObj.put("id", userId);
            jsonObj.put("session", sessionId);
            webSocket.sendTextMessage(jsonObj.toString());
        } catch (Exception e) {
            Log.e(logTag + " :sendConfMainCandidate", e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Cancels any previous timer first, so a second login does not run two ping loops.
     */
    public void startKeepAlive() {
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
        }
        keepAliveTimer = new Timer();
        createKeepAliveTask();
        // The task first runs after 10000 ms and then every 10000 ms, one ping each 10 s.
        keepAliveTimer.schedule(keepAliveTask, 10000, 10000);
    }

    public void createKeepAliveTask() {
        // A TimerTask cannot be scheduled twice, so startKeepAlive builds a new one each time.
        keepAliveTask = new TimerTask() {
            public void run() {
                // The Timer thread only posts; the connection check and the ping run on
                // mainHandler's thread.
                mainHandler.post(new Runnable() {
                    public void run() {
                        if ((webSocket != null && webSocket.isConnected())) {
                            sendPing();
                        }
                    }
                });
            }
        };
    }

    /**
     * Dispatches one server message by its type field, compared without case against MessageTypes.
     * Any exception inside, such as a missing field, a wrong JSON type, a failed cast or a null
     * currentPeer, ends in the catch below.
     */
    private void handleMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String type = (String) json.get("type");
            if (type.equalsIgnoreCase(MessageTypes.loginResponseType)) {
                String status = json.getString("status");
                // Any status other than "0" is treated as a rejected conference.
                if (status.equalsIgnoreCase("0")) {
                    userId = (String) json.get("id");
                    sessionId = (String) json.get("session");
                    // Pings start only once id and session exist, since sendPing copies both.
                    startKeepAlive();
                    listener.onLoggedIn();
                } else {
                    listener.onError(ErrorCode.eConferenceNotValid);
                }
            } else if (type.equalsIgnoreCase(MessageTypes.turnCredentialsResponseType)) {
                // Relay reply: iceServers is an array of objects, each with one urls string. stun:
                // entries are added bare, turn: entries with username and credential, and any
                // other scheme is skipped.
                if (relayOnly) {
                    Log.d(logTag, "ONLY RELAY TRANSPORT");
                    JSONArray iceList = json.getJSONArray("iceServers");
                    Log.d(logTag, "ICE Servers Relay only Len: " + iceList.length());
                    for (int i = 0; i < iceList.length(); i++) {
                        JSONObject server_url = (JSONObject) iceList.getJSONObject(i);
                        String url = (String) server_url.get("urls");
                        if (url.startsWith("stun:")) {
                            Log.d(logTag, "STUN- " + url);
                            iceServers.add(new PeerConnection.IceServer(url));
                        } else if (url.startsWith("turn:")) {
                            String username = (String) server_url.get("username");
                            String password = (String) server_url.get("credential");
                            Log.d(logTag, "TURN- " + url + " USER: " + username);
                            iceServers.add(new PeerConnection.IceServer(url, username, password));
                        }
                    }
                } else {
                    Log.d(logTag, "ALL TRANSPORT");
                    // Other reply: iceServers is one object whose urls array holds plain strings,
                    // added without credentials.
                    JSONArray iceServer = json.getJSONObject("iceServers").getJSONArray("urls");
                    Log.d(logTag, "ICE Servers Len: " + iceServer.length());
                    for (int i = 0; i < iceServer.length(); i++) {
                        String url = (String) iceServer.get(i);
                        iceServers.add(new PeerConnection.IceServer(url));
                    }
                }
                // Order matters here. startCall creates localStream, the constraints are filled,
                // and only then does createPeer build the PeerConnection, which reads iceServers,
                // mediaConstraints and localStream. These lists are only appended to, so a second
                // response adds to the first one's entries.
                listener.onConferenceReady();
                startCall();
                mediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
                mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
                if (videoEnabled)
                    mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
                createPeer(guestName, 0);
                currentPeer = peers.get(guestName);
                // Peer is its own SdpObserver, so the offer comes back in onCreateSuccess, which
                // sends it to the server.
                currentPeer.connection.createOffer(currentPeer, mediaConstraints);
            } else if (type.equalsIgnoreCase(MessageTypes.videoConfResponseType)) {
                Log.d("CONFLINK", "RECIEVED REMOTE SDP");
                int status = (Integer) json.getInt("status");
                // -2 means the conference is full; any other status is taken as carrying an
                // answer.
                if (status == -2) {
                    listener.onError(ErrorCode.eConferenceCapacityExceeded);
                } else {
                    JSONObject sdp = (JSONObject) json.getJSONObject("sdp");
                    String sdp_type = (String) sdp.get("type");
                    String sdp_sdp = (String) sdp.get("sdp");
                    // The description is always built as ANSWER; the received type field is read
                    // but not used.
                    SessionDescription remoteDescription = new SessionDescription(
                            SessionDescription.Type.ANSWER, sdp_sdp);
                    currentPeer.connection.setRemoteDescription(currentPeer, remoteDescription);
                }

            } else if (type.equalsIgnoreCase(MessageTypes.confMainCandidateType)) {
                Log.d("CONFLINK", "RECIEVED MAIN CANDIDATE");
                JSONObject candidateObj = (JSONObject) json.getJSONObject("candidate");
                String sdpMid = (String) candidateObj.get("sdpMid");
                // The cast needs sdpMLineIndex as a JSON integer; a quoted number fails the cast
                // and lands in the catch.
                int sdpMLineIndex = (Integer) candidateObj.get("sdpMLineIndex");
                String sdp = (String) candidateObj.get("candidate");
                IceCandidate candidate = new IceCandidate(
                        sdpMid, sdpMLineIndex, sdp);
                currentPeer.connection.addIceCandidate(candidate);
                Log.d("CONFLINK", "ADDED MAIN CANDIDATE To Peer Object");
            } else if (type.equalsIgnoreCase(MessageTypes.confVideoDisconnectType))
                listener.onStatusChanged(ConnectionStatus.eStatusDisconnecting);
            else {
                // Unknown types are printed and otherwise ignored.
                System.out.print(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A message that can't be handled stops the login or call setup, so the listener is
            // told.
            listener.onError(ErrorCode.eNotSupportedProtocol);
        }
    }

    /**
     * Stops pings, disposes the peer connections and the video source, then closes the socket. The
     * socket is closed and set to null only when it was connected; after that, joinConference
     * reports eConnectionError.
     */
    public void disconnect() {
        if (keepAliveTask != null) {
            keepAliveTask.cancel();
            keepAliveTask = null;
        }
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
            keepAliveTimer = null;
        }
        for (Peer v : peers.values()) {
            v.connection.dispose();
            peers.remove(v);
        }
        peers.clear();
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (webSocket != null && webSocket.isConnected()) {
            webSocket.disconnect();
            webSocket = null;
        }
    }

    private void connect() {

        try {
            String wsUri = serverUrl;
            // An earlier open connection is dropped first; the same WebSocketConnection object is
            // then reused.
            if (webSocket != null && webSocket.isConnected()) {
                webSocket.disconnect();
            }
            if (wsUri.length() >= 0 && !wsUri.startsWith("wss:")) {
                if (wsUri.length() > 0 && !wsUri.startsWith("ws://")) {
                    wsUri = "ws://" + wsUri;
                }
                if (wsUri.length() > 0 && !wsUri.endsWith("/browser")) {
                    wsUri = wsUri + "/browser";
                }
                URI uri = new URI(wsUri);
                WebSocketOptions options = new WebSocketOptions();
                // 60000 ms gives a 60 s connect timeout.
                options.setSocketConnectTimeout(60000);
                options.setSocketConnectTimeout(60000);
                // Every text frame goes to handleMessage; binary and raw frames are only logged.
                webSocket.connect(uri.toString(), (WebSocketConnectionHandler)
                        new WebSocketConnectionHandler() {
                            @Override
                            public void onOpen() {
                                Log.d(logTag, "Status: Connected to " + uri);
                                // The caller must wait for this before calling joinConference,
                                // which needs the socket connected.
                                listener.onConnected();
                            }

                            @Override
                            public void onTextMessage(String payload) {
                                Log.d(logTag, "Got echo: " + payload);
                                handleMessage(payload);
                            }

                            @Override
                            public void onBinaryMessage(byte[] payload) {
                                Log.d(logTag, "onBinaryMessage");
                            }

                            @Override
                            public void onRawTextMessage(byte[] payload) {
                                Log.d(logTag, "onRawTextMessage");
                            }
                        }
                        , options);
            } else {
                listener.onError(ConferenceListener.ErrorCode.eNotSupportedProtocol);
            }
        } catch (WebSocketException e) {
            e.printStackTrace();
            Log.e(logTag, e.toString());
        } catch (URISyntaxException e) {
            Log.d(logTag, e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(logTag, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Builds the local stream before any peer exists. The camera is opened only when both
     * mediaConfig and videoEnabled allow video, while audio is always added. onLocalStream fires
     * only when the stream has a video track, so an audio-only call never reports it.
     */
    private void startCall() {
        listener.onStatusChanged(ConnectionStatus.eStatusInitiating);
        localStream = peerFactory.createLocalMediaStream("ARDAMS");
        if (mediaConfig.videoCallEnabled && videoEnabled) {
            MediaConstraints videoConstraints = new MediaConstraints();
            videoConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("maxHeight", Integer.toString(mediaConfig.videoHeight)));
            videoConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("maxWidth", Integer.toString(mediaConfig.videoWidth)));
            videoConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("maxFrameRate", Integer.toString(mediaConfig.videoFps)));
            // Using videoFps as both minimum and maximum pins the requested frame rate.
            videoConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("minFrameRate", Integer.toString(mediaConfig.videoFps)));
            // createVideoCapturer throws RuntimeException when no front camera exists; since
            // startCall runs inside handleMessage, its catch turns that into
            // eNotSupportedProtocol.
            videoSource = peerFactory.createVideoSource(createVideoCapturer(), videoConstraints);
            localStream.addTrack(peerFactory.createVideoTrack("ARDAMSv0", videoSource));
        }

        AudioSource audioSource = peerFactory.createAudioSource(new MediaConstraints());
        localStream.addTrack(peerFactory.createAudioTrack("ARDAMSa0", audioSource));
        if (localStream.videoTracks.size() > 0)
            listener.onLocalStream(localStream);
    }

    private VideoCapturer createVideoCapturer() {
        VideoCapturer capturer = VideoCapturerAndroid.create(findFrontCamera());
        return capturer;
    }

    /**
     * Returns the first front-facing camera in index order, described by describeCamera; that text
     * is what createVideoCapturer passes to VideoCapturerAndroid.create.
     */
    private String findFrontCamera() {
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            android.hardware.Camera.CameraInfo info =
                    new android.hardware.Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return describeCamera(i);
            }
        }
        throw new RuntimeException("Front facing camera does not exist.");
    }

    /**
     * Example: index 1, front-facing, orientation 270 gives "Camera 1, Facing front, Orientation
     * 270".
     */
    private String describeCamera(int i) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(i, info);
        return "Camera " + i + ", Facing " +
                (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                        ? "front" : "back") + ", Orientation "
                + info.orientation;
    }

    /**
     * Registers the peer under id and marks its slot busy; slot must be 0, the only index in
     * activeSlots.
     */
    private Peer createPeer(String id, int slot) {
        Peer peer = new Peer(id, slot);
        peers.put(id, peer);
        peer.connection.addStream(localStream);
        activeSlots[slot] = true;
        return peer;
    }

    /**
     * Precondition: id must be in peers, or peer is null and its first use throws. The listener
     * hears onPeerClosed before the connection closes and the slot is freed.
     */
    private void removePeer(String id) {
        Peer peer = peers.get(id);
        listener.onPeerClosed(peer.slot);
        peer.connection.close();
        peers.remove(peer.peerId);
        activeSlots[peer.slot] = false;
    }

    private enum ConfCommand {
        eConfAudioMuted,
        eConfAudioUnmuted,
        eConfVideoMuted,
        eConfVideoUnmuted,
        eConfApplicationData
    }

    /**
     * One instance is both the PeerConnection observer and the SDP observer for its own
     * connection, so offers, candidates and ICE states all route back through it to the outer
     * client.
     */
    private class Peer implements PeerConnection.Observer, SdpObserver {
        private PeerConnection connection;
        private String peerId;
        private int slot;

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            try {
                // The offer is sent before it is set locally, so it goes out on the socket ahead
                // of the candidates that setLocalDescription starts gathering.
                sendVideoConfRequest(sdp);
                connection.setLocalDescription(this, sdp);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onSetSuccess() {

        }

        @Override
        public void onCreateFailure(String s) {

        }

        @Override
        public void onSetFailure(String s) {

        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {

        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            // Maps each ICE state to the listener status of the same meaning; a state not listed
            // here sends nothing.
            System.out.println("New ice connection change: " + iceConnectionState);
            if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED)
                listener.onStatusChanged(ConnectionStatus.eStatusDisconnecting);
            else if (iceConnectionState == PeerConnection.IceConnectionState.CHECKING)
                listener.onStatusChanged(ConnectionStatus.eStatusChecking);
            else if (iceConnectionState == PeerConnection.IceConnectionState.CLOSED)
                listener.onStatusChanged(ConnectionStatus.eStatusClosed);
            else if (iceConnectionState == PeerConnection.IceConnectionState.COMPLETED)
                listener.onStatusChanged(ConnectionStatus.eStatusCompleted);
            else if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED)
                listener.onStatusChanged(ConnectionStatus.eStatusConnected);
            else if (iceConnectionState == PeerConnection.IceConnectionState.FAILED)
                listener.onStatusChanged(ConnectionStatus.eStatusFailed);
            else if (iceConnectionState == PeerConnection.IceConnectionState.NEW)
                listener.onStatusChanged(ConnectionStatus.eStatusNew);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {

        }

        @Override
        public void onIceCandidate(IceCandidate mainCandidate) {
            try {
                Log.d("CONFLINK", "SENDING MAIN CANDIDATE To Server");
                // Each local candidate goes to the server at once as confMainCandidate; none are
                // buffered.
                sendMainCandidate(mainCandidate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAddStream(MediaStream stream) {
            Log.d(logTag, "onAddStream " + stream.label() + "Aud Tracks size=" + stream.audioTracks.size() + "Vid Tracks size=" + stream.videoTracks.size());
            // Only streams with video are reported. The listener gets slot + 1, so slot 0 becomes
            // participant 1.
            if (stream.videoTracks.size() > 0)
                listener.onRemoteStream(stream, slot + 1);
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
            Log.d(logTag, "onRemoveStream " + stream.label());
            // A removed remote stream closes this whole peer through removePeer.
            removePeer(peerId);
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {

        }

        @Override
        public void onRenegotiationNeeded() {

        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {

        }

        public Peer(String id, int slot) {
            Log.d(logTag, "new Peer: " + id + " " + slot);
            // Reads relayOnly, iceServers, mediaConstraints and localStream from the outer client,
            // so they must be set before construction. In relay mode the RELAY transport type
            // limits ICE to TURN-relayed candidates.
            if (relayOnly) {
                PeerConnection.RTCConfiguration tconf = new PeerConnection.RTCConfiguration(iceServers);
                tconf.iceTransportsType = PeerConnection.IceTransportsType.RELAY;
                connection = peerFactory.createPeerConnection(tconf, mediaConstraints, this);

            } else {
                connection = peerFactory.createPeerConnection(iceServers, mediaConstraints, this);
            }
            this.peerId = id;
            this.slot = slot;
            connection.addStream(localStream);
            listener.onStatusChanged(ConnectionStatus.eStatusConnecting);
        }

    }
}
