package com.norsanix.android.ui.chat;

import android.content.Intent;

/**
 * Hands the chat window controller's request intents to the host.
 */
public interface IChatIntentSender {
    void startActivityWithIntent(Intent intent);

    /** A file send request. */
    void startForResultWithIntent(Intent intent);

    /** A text send request. */
    void startServiceWithIntent(Intent intent);

    /** A history request. */
    void broadcastIntent(Intent intent);
}
