package com.norsanix.android.ui.whiteboard;

/**
 * Call lifecycle callbacks that CallOptionsBroadcastHandler drives from session broadcasts.
 */
public interface ICallOptionsLifeCycleManager {
    void onCallConnected();

    void onCallError();

    void onCallEnded();

    void onCallRequested();

    void onCallReconnect();

    void onShowTollFreeCallOption();

    void onSessionEnded();
}
