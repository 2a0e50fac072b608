/*
 * Callback through which incoming GCM intents reach their handler.
 */
package com.norsanix.android.platform;

import android.content.Intent;

public interface IGcmNotificationHandler {

    void onNewMessageFromGcm(Intent intent);
}
