/*
 * Contract for a notification component with onStart/onStop lifecycle, GCM payload parsing, paged
 * list and unread-count queries keyed by a timestamp, and per-user seen marking.
 */
package com.norsanix.interfaces.engine.notification;

import org.json.JSONObject;

public interface INotificationEngine {

    void onStart();

    void onStop();

    void parseGcmNotification(JSONObject data);

    void getNotificationList(Long lastStartTimeOfNotificationActivity, int skip, int getLimit);

    void getUnreadnotificationCount(Long lastStartTimeOfNotificationActivity);

    void setUserDetails(String deviceId, Long userId);

    void invalidateUser();

    void markSeenNotifiction(Long notificationId, String openedAt, Long userId);
    
}
