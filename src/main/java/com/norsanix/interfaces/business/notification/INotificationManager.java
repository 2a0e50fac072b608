/*
 * Declares the notification operations: parsing a GCM JSON push, fetching a page of notifications
 * by start and size, marking an entity seen, and requesting the unread count. Every method returns
 * void.
 */
package com.norsanix.interfaces.business.notification;

import org.json.JSONObject;

public interface INotificationManager {

    void parseGcmNotification(JSONObject json);
    void getNotificationList(int start, int size);
    void markSeenNotifiction(String entityType, Long entityId);
    void getUnreadnotificationCount();
}
