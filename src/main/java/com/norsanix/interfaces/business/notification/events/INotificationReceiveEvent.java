/*
 * Wraps a single received Notifications object.
 */
package com.norsanix.interfaces.business.notification.events;

import com.norsanix.interfaces.business.notification.Notifications;

public interface INotificationReceiveEvent {

    Notifications getNotification();

}
