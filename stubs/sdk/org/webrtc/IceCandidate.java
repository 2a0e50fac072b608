// Stand-in for org.webrtc.IceCandidate (WebRTC/libjingle; the served io.pristine:libjingle has natives for
// Android devices only): part of a plain media engine with no real media.
package org.webrtc;

public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    @Override
    public String toString() { return sdpMid + ":" + sdpMLineIndex + ":" + sdp; }
}
