// Stand-in for org.webrtc.AudioTrack (WebRTC/libjingle; the served io.pristine:libjingle has natives for
// Android devices only): part of a plain media engine with no real media.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) { super(id); }
}
