/*
 * Identifies a notification by both its entity id and its notification id.
 */
package com.norsanix.interfaces.business.notification.events;

public interface INotificationMarkSeen {

    Long getNotificationEntityId();
    String getNotificationId();
}
