package com.norsanix.android.ui.chat;

import android.content.Intent;

/**
 * Hands the chat window controller's request intents to the host.
 */
public interface IChatIntentSender {
    void sendIntent(Intent intent);

    /** A file send request. */
    void sendFileIntent(Intent intent);

    /** A text send request. */
    void sendTextIntent(Intent intent);

    /** A history request. */
    void sendHistoryIntent(Intent intent);
}
