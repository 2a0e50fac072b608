package com.cybevik.client;

/**
 * The media settings of a conference call: whether video is sent, the capture size and frame
 * rate, codecs and start bitrates, and whether the video codec may use hardware acceleration.
 */
public class MediaConfig {
    public final boolean videoCallEnabled;
    public final boolean loopback;
    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;
    public final int videoStartBitrate;
    public final String videoCodec;
    public final boolean hwAcceleration;
    public final int audioStartBitrate;
    public final String audioCodec;
    public final boolean cpuOveruseDetection;

    public MediaConfig(boolean videoCallEnabled, boolean loopback, int videoWidth, int videoHeight, int videoFps,
                       int videoStartBitrate, String videoCodec, boolean hwAcceleration, int audioStartBitrate,
                       String audioCodec, boolean cpuOveruseDetection) {
        this.videoCallEnabled = videoCallEnabled;
        this.loopback = loopback;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
        this.videoStartBitrate = videoStartBitrate;
        this.videoCodec = videoCodec;
        this.hwAcceleration = hwAcceleration;
        this.audioStartBitrate = audioStartBitrate;
        this.audioCodec = audioCodec;
        this.cpuOveruseDetection = cpuOveruseDetection;
    }
}
