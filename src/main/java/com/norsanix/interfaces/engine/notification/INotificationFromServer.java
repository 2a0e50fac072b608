/*
 * Wraps a single Notifications value behind one getter.
 */
package com.norsanix.interfaces.engine.notification;

import com.norsanix.interfaces.business.notification.Notifications;

public interface INotificationFromServer {
    
    Notifications getNotification();
}
