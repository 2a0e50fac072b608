/*
 * Carries no data; implementers are recognised only by this type.
 */
package com.norsanix.interfaces.engine.notification;

public interface IGetNotificationListFailureEvent
{
}
