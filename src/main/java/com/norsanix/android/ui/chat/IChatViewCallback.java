package com.norsanix.android.ui.chat;

/**
 * Events of ChatWindowView for its controller.
 */
public interface IChatViewCallback {
    /** Typing stopped. */
    void onScrollToBottom();

    /** The list was scrolled to its top: load older messages. */
    void onHistoryLoaded();

    /** The attach button was pressed. */
    void onKeyboardShown();

    /** The camera button was pressed. */
    void onConnectionLost();

    /** Send the typed text. */
    void onTextChanged(String message);

    /** Typing started. */
    void onKeyboardHidden();
}
