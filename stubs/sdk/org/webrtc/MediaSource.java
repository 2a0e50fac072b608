// Stand-in for org.webrtc.MediaSource (WebRTC/libjingle; the served io.pristine:libjingle has natives for
// Android devices only): part of a plain media engine with no real media.
package org.webrtc;

public class MediaSource {
    public void dispose() { }
}
