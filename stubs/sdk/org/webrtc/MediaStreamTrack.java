// Stand-in for org.webrtc.MediaStreamTrack (WebRTC/libjingle; the served io.pristine:libjingle has natives for
// Android devices only): part of a plain media engine with no real media.
package org.webrtc;

public class MediaStreamTrack {
    private final String id;
    private boolean enabled = true;

    MediaStreamTrack(String id) { this.id = id; }

    public String id() { return id; }

    public boolean enabled() { return enabled; }

    public boolean setEnabled(boolean enable) {
        this.enabled = enable;
        return true;
    }
}
