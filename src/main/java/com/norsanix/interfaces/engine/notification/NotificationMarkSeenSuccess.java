/*
 * Reports a notification by a String id and a Long entity id.
 */
package com.norsanix.interfaces.engine.notification;

public interface NotificationMarkSeenSuccess {
    
    String getNotificationId();
    Long getNotificationEntityId();
}
