// Stand-in for org.webrtc.PeerConnectionFactory (WebRTC/libjingle; the served io.pristine:libjingle
// has natives for Android devices only): a plain media engine with no real media. Its connections
// call their observers back on the factory's own signalling thread, as the native engine does.
package org.webrtc;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnectionFactory {
    private static boolean initialized;
    final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "webrtc-signaling");
        t.setDaemon(true);
        return t;
    });

    public PeerConnectionFactory() {
        if (!initialized) throw new IllegalStateException("initializeAndroidGlobals was not called");
    }

    /** The audio device and video stand-ins need nothing; always succeeds. */
    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio,
            boolean initializeVideo, boolean videoHwAcceleration) {
        initialized = true;
        return true;
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers,
            MediaConstraints constraints, PeerConnection.Observer observer) {
        return createPeerConnection(new PeerConnection.RTCConfiguration(iceServers), constraints, observer);
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
            MediaConstraints constraints, PeerConnection.Observer observer) {
        return new PeerConnection(this, rtcConfig, observer);
    }

    public MediaStream createLocalMediaStream(String label) { return new MediaStream(label); }

    public VideoSource createVideoSource(VideoCapturer capturer, MediaConstraints constraints) {
        return new VideoSource(capturer);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) { return new VideoTrack(id); }

    public AudioSource createAudioSource(MediaConstraints constraints) { return new AudioSource(); }

    public AudioTrack createAudioTrack(String id, AudioSource source) { return new AudioTrack(id); }

    public void dispose() { signalingThread.shutdown(); }
}
