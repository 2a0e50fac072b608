/*
 * Carries the unread count as a primitive int, so it is never null.
 */
package com.norsanix.interfaces.business.notification.events;

public interface IReceiveUnreadNotificationCount {

    int getCount();
}
