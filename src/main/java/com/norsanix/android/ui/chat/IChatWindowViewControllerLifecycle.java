/*
 * Declares the calls a host fragment makes into a chat window controller: lifecycle steps, state
 * saving, attaching the view and context, and delivering received messages, attached files and
 * back presses.
 */
package com.norsanix.android.ui.chat;

import android.content.Context;
import android.os.Bundle;

import java.io.File;

/**
 * Lifecycle of the chat window controller, driven by its host fragment.
 */
public interface IChatWindowViewControllerLifecycle {
    void onCreate(Bundle inState);

    void attachWindowView(ChatWindowView view);

    void onViewCreated();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onSaveState(Bundle outState);

    void onMessageReceived(Message message);

    void onBackPressed();

    void onFileAttached(File file);

    void onDestroy();

    void attachContext(Context context);
}
