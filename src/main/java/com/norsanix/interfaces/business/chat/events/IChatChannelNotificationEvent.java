/*
 * An event contract that exposes a notification payload as one raw org.json JSONObject.
 */
package com.norsanix.interfaces.business.chat.events;

import org.json.JSONObject;

public interface IChatChannelNotificationEvent {
    JSONObject getNotificationData();
}
