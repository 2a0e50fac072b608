package com.norsanix.android.ui.chat;

/**
 * Audio controls of MessageAdapter rows.
 */
public interface IChatAdapterCallbacks {
    /** Play. */
    void onPlayButtonClick(Message message);

    /** Pause. */
    void onMessageRetry(Message message);

    /** Seek started. */
    void onMessageDelete(Message message);

    /** Seek stopped. */
    void onMessageCopy(Message message);

    /** Seek position changed. */
    void onMessageForward(Message message, int seekPosition);

    /** Download the file. */
    void onMessageShare(Message message);

    /** Cancel the download. */
    void onMessageOpen(Message message);
}
