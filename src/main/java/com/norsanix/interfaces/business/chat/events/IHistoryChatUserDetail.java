/*
 * An event contract that exposes a single ChatUser entity and nothing else.
 */
package com.norsanix.interfaces.business.chat.events;

import com.norsanix.managers.chatmanager.entity.ChatUser;

public interface IHistoryChatUserDetail {

    ChatUser getHistoryChatUser();
}
