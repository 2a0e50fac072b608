/*
 * Carries a list of Notifications objects, typed as the List interface.
 */
package com.norsanix.interfaces.business.notification.events;

import com.norsanix.interfaces.business.notification.Notifications;

import java.util.List;

public interface INotificationList {

    List<Notifications> getNotificationsList();
}
