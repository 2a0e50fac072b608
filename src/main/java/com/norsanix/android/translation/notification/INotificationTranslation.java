/*
 * Declares the operations the local broadcast receiver forwards to the notification layer:
 * starting it, clearing chat or standard notifications, fetching lists and unread counts, marking
 * seen.
 */
package com.norsanix.android.translation.notification;

import android.content.Context;
import android.content.Intent;

public interface INotificationTranslation {
    void clearChatNotifications();

    void start(Context context);

    void clearStandardNotifications(Intent intent);

    void fetchNotificationList(Intent intent);

    void markNotificationSeen(Intent intent);

    void fetchUnreadCount(Intent intent);
}
