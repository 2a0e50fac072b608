package com.norsanix.android.ui.chat;

/**
 * Events of ChatWindowView for its controller.
 */
public interface IChatViewCallback {
    /** Typing stopped. */
    void onTypingStopped();

    /** The list was scrolled to its top: load older messages. */
    void onScrolledToTop();

    /** The attach button was pressed. */
    void onAttachClicked();

    /** The camera button was pressed. */
    void onCameraClicked();

    /** Send the typed text. */
    void onSendClicked(String message);

    /** Typing started. */
    void onTypingStarted();
}
