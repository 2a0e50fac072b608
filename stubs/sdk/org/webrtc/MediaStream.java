// Stand-in for org.webrtc.MediaStream (WebRTC/libjingle; the served io.pristine:libjingle has natives for
// Android devices only): part of a plain media engine with no real media.
package org.webrtc;

import java.util.LinkedList;

public class MediaStream {
    public final LinkedList<AudioTrack> audioTracks = new LinkedList<>();
    public final LinkedList<VideoTrack> videoTracks = new LinkedList<>();
    private final String label;

    MediaStream(String label) { this.label = label; }

    public boolean addTrack(AudioTrack track) { return audioTracks.add(track); }

    public boolean addTrack(VideoTrack track) { return videoTracks.add(track); }

    public String label() { return label; }

    @Override
    public String toString() { return "[" + label + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]"; }
}
