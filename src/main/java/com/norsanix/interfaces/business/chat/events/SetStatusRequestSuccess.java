/*
 * An event contract that carries only one OnlineStatusType value and no user id.
 */
package com.norsanix.interfaces.business.chat.events;

import com.norsanix.Utilities.ChatConstants;

public interface SetStatusRequestSuccess {
    ChatConstants.OnlineStatusType getOnlineStatusType();
}
