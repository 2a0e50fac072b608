// Stand-in for org.webrtc.PeerConnection (WebRTC/libjingle; the served io.pristine:libjingle has
// natives for Android devices only): runs the offer/answer and ICE steps with a plain SDP text and
// no real media. createOffer/createAnswer describe the added local streams (one m= section per
// kind); once the local description is set, one host candidate per m= section is gathered; the
// remote description's streams are announced with onAddStream; ICE is CHECKING once both
// descriptions are set and CONNECTED once a remote candidate is known (added or in the remote SDP).
package org.webrtc;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class PeerConnection {

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) { this(uri, "", ""); }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() { return uri + "[" + username + ":" + password + "]"; }
    }

    public static class RTCConfiguration {
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) { this.iceServers = iceServers; }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private static final Random RANDOM = new Random();

    private final PeerConnectionFactory factory;
    private final RTCConfiguration config;
    private final Observer observer;
    private final List<MediaStream> localStreams = new LinkedList<>();
    private final List<MediaStream> remoteStreams = new LinkedList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final String iceUfrag = Long.toHexString(RANDOM.nextLong());
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private int sdpVersion = 1;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration config, Observer observer) {
        this.factory = factory;
        this.config = config;
        this.observer = observer;
    }

    private void post(Runnable r) {
        if (!factory.signalingThread.isShutdown()) factory.signalingThread.execute(r);
    }

    /**
     * This stub never calls onRenegotiationNeeded, unlike WebRTC, which asks for renegotiation
     * after a stream is added.
     */
    public boolean addStream(MediaStream stream) {
        if (localStreams.contains(stream)) return false;
        localStreams.add(stream);
        return true;
    }

    public void createOffer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        post(() -> {
            if (signalingState == SignalingState.CLOSED) { sdpObserver.onCreateFailure("closed"); return; }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, buildSdp(constraints, null)));
        });
    }

    public void createAnswer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        post(() -> {
            if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription with an offer");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                    buildSdp(constraints, remoteDescription.description)));
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            if (sdp == null || sdp.description == null) { sdpObserver.onSetFailure("no description"); return; }
            localDescription = sdp;
            // A PRANSWER lands in STABLE here and the order of descriptions is not checked, unlike
            // WebRTC, which moves to HAVE_LOCAL_PRANSWER and rejects a description that comes out
            // of order.
            setSignalingState(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            gatherCandidates(sdp.description);
            checkIce();
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            // Only the leading v=0 is checked here, whereas WebRTC parses the whole SDP and
            // rejects a malformed one.
            if (sdp == null || sdp.description == null || !sdp.description.startsWith("v=0")) {
                sdpObserver.onSetFailure("Failed to parse SessionDescription");
                return;
            }
            remoteDescription = sdp;
            setSignalingState(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            for (String line : sdp.description.split("\r?\n")) {
                if (line.startsWith("a=candidate:")) remoteCandidates.add(new IceCandidate("", 0, line.substring(2)));
            }
            sdpObserver.onSetSuccess();
            announceRemoteStreams(sdp.description);
            checkIce();
        });
    }

    public boolean addIceCandidate(final IceCandidate candidate) {
        // Any non-null candidate is accepted here without parsing, even before a remote
        // description is set, whereas WebRTC refuses a candidate when no remote description is
        // set.
        if (candidate == null || signalingState == SignalingState.CLOSED) return false;
        post(() -> {
            remoteCandidates.add(candidate);
            checkIce();
        });
        return true;
    }

    public void close() {
        // Closing runs later on the signalling thread here, so the state is not yet CLOSED when
        // close returns, whereas WebRTC's close has finished by the time it returns.
        post(() -> {
            if (signalingState == SignalingState.CLOSED) return;
            setSignalingState(SignalingState.CLOSED);
            setIceState(IceConnectionState.CLOSED);
        });
    }

    /**
     * dispose only closes here, whereas WebRTC's dispose also removes and disposes the local
     * streams and frees the connection.
     */
    public void dispose() {
        close();
    }

    private void setSignalingState(SignalingState state) {
        if (state == signalingState) return;
        signalingState = state;
        observer.onSignalingChange(state);
    }

    private void setIceState(IceConnectionState state) {
        if (state == iceState) return;
        iceState = state;
        observer.onIceConnectionChange(state);
    }

    private void checkIce() {
        if (signalingState == SignalingState.CLOSED || localDescription == null || remoteDescription == null) return;
        if (iceState == IceConnectionState.NEW) setIceState(IceConnectionState.CHECKING);
        // Any remote candidate is taken as reachable here and no connectivity checks run, whereas
        // WebRTC connects only after checks succeed.
        if (iceState == IceConnectionState.CHECKING && !remoteCandidates.isEmpty()) {
            setIceState(IceConnectionState.CONNECTED);
            observer.onIceConnectionReceivingChange(true);
        }
    }

    /** One m= section per media kind: offered from the local tracks and constraints, answered per offered kind. */
    private String buildSdp(MediaConstraints constraints, String offer) {
        boolean audio = false, video = false;
        for (MediaStream s : localStreams) {
            audio |= !s.audioTracks.isEmpty();
            video |= !s.videoTracks.isEmpty();
        }
        if (constraints != null) {
            audio |= "true".equals(constraints.find("OfferToReceiveAudio"));
            video |= "true".equals(constraints.find("OfferToReceiveVideo"));
        }
        if (offer != null) {
            audio = offer.contains("\nm=audio");
            video = offer.contains("\nm=video");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n").append("o=- ").append(Math.abs(iceUfrag.hashCode())).append(' ').append(sdpVersion++)
                .append(" IN IP4 127.0.0.1\r\n").append("s=-\r\nt=0 0\r\n");
        sb.append("a=msid-semantic: WMS");
        for (MediaStream s : localStreams) sb.append(' ').append(s.label());
        sb.append("\r\n");
        if (audio) appendMedia(sb, "audio", "111 opus/48000/2", true);
        if (video) appendMedia(sb, "video", "100 VP8/90000", false);
        return sb.toString();
    }

    private void appendMedia(StringBuilder sb, String kind, String rtpmap, boolean isAudio) {
        sb.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(rtpmap, 0, rtpmap.indexOf(' ')).append("\r\n")
                .append("c=IN IP4 0.0.0.0\r\n")
                .append("a=ice-ufrag:").append(iceUfrag).append("\r\n")
                .append("a=mid:").append(kind).append("\r\n")
                .append("a=rtpmap:").append(rtpmap).append("\r\n");
        boolean sending = false;
        for (MediaStream s : localStreams) {
            List<? extends MediaStreamTrack> tracks = isAudio ? s.audioTracks : s.videoTracks;
            for (MediaStreamTrack t : tracks) {
                sending = true;
                sb.append("a=msid:").append(s.label()).append(' ').append(t.id()).append("\r\n");
            }
        }
        sb.append(sending ? "a=sendrecv\r\n" : "a=recvonly\r\n");
    }

    private void gatherCandidates(String sdp) {
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        // The configured ICE servers are never read, so RELAY still yields a loopback relay
        // candidate with no TURN server, where WebRTC would gather none.
        boolean relayOnly = config.iceTransportsType == IceTransportsType.RELAY;
        int index = -1;
        for (String line : sdp.split("\r?\n")) {
            if (!line.startsWith("m=")) continue;
            index++;
            String mid = line.substring(2, line.indexOf(' '));
            int port = 40000 + RANDOM.nextInt(20000);
            String candidate = relayOnly
                    ? "candidate:2 1 udp 41885439 127.0.0.1 " + port + " typ relay raddr 127.0.0.1 rport " + port + " generation 0"
                    : "candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host generation 0";
            observer.onIceCandidate(new IceCandidate(mid, index, candidate));
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    /** Each stream label named by the remote SDP's a=msid lines becomes a remote stream with its tracks. */
    private void announceRemoteStreams(String sdp) {
        String kind = null;
        List<MediaStream> found = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) kind = line.substring(2, line.indexOf(' '));
            if (!line.startsWith("a=msid:") || kind == null) continue;
            String[] parts = line.substring(7).split(" ");
            String label = parts[0];
            String trackId = parts.length > 1 ? parts[1] : label + kind;
            MediaStream stream = null;
            for (MediaStream s : remoteStreams) if (s.label().equals(label)) stream = s;
            if (stream == null) {
                stream = new MediaStream(label);
                remoteStreams.add(stream);
                found.add(stream);
            }
            if ("audio".equals(kind)) stream.addTrack(new AudioTrack(trackId));
            else if ("video".equals(kind)) stream.addTrack(new VideoTrack(trackId));
        }
        for (MediaStream s : found) observer.onAddStream(s);
    }
}
