package com.norsanix.android.ui.chat;

/**
 * Audio controls of MessageAdapter rows.
 */
public interface IChatAdapterCallbacks {
    /** Play. */
    void onPlayButtonClick(Message message);

    /** Pause. */
    void onPauseButtonClick(Message message);

    /** Seek started. */
    void onSeekStart(Message message);

    /** Seek stopped. */
    void onSeekStop(Message message);

    /** Seek position changed. */
    void onSeekChanged(Message message, int seekPosition);

    /** Download the file. */
    void onDownloadClick(Message message);

    /** Cancel the download. */
    void onDownloadCancel(Message message);
}
