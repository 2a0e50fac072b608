// Stand-in for org.webrtc.VideoCapturerAndroid (WebRTC/libjingle; the served io.pristine:libjingle has natives for
// Android devices only): part of a plain media engine with no real media.
package org.webrtc;

public class VideoCapturerAndroid extends VideoCapturer {
    private VideoCapturerAndroid() { }

    /** A capturer for the named camera (no frames are produced). */
    public static VideoCapturerAndroid create(String deviceName) {
        return new VideoCapturerAndroid();
    }
}
