package com.norsanix.android.ui.whiteboard;

/**
 * Callback pair signalling when audio starts and when it stops.
 */
public interface IRtcAudioCallBack {

    void onAudioStarted();

    void onAudioStopped();
}
