/*
 * Wraps a list of Notifications values behind one getter for listeners.
 */
package com.norsanix.interfaces.engine.notification;

import com.norsanix.interfaces.business.notification.Notifications;

import java.util.List;

public interface INotificationListFromServer
{
    List<Notifications> getNotificationsList();
}
