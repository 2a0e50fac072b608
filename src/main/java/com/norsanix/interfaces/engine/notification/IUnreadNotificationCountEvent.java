/*
 * Event carrying an unread notification count as a plain int.
 */
package com.norsanix.interfaces.engine.notification;

public interface IUnreadNotificationCountEvent 
{
    int getCount();
}
