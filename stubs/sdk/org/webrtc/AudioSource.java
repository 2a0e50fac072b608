// Stand-in for org.webrtc.AudioSource (WebRTC/libjingle; the served io.pristine:libjingle has natives for
// Android devices only): part of a plain media engine with no real media.
package org.webrtc;

public class AudioSource extends MediaSource {
    AudioSource() { }
}
