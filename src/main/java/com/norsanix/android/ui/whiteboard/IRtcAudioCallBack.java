package com.norsanix.android.ui.whiteboard;

/**
 * Callback pair signalling a permanent loss of audio focus and a denied audio focus request.
 */
public interface IRtcAudioCallBack {

    void onAudioFocusLost();

    void onAudioFocusDenied();
}
