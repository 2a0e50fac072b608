/*
 * An event contract whose only accessor returns a list of ChatUser entities.
 */
package com.norsanix.interfaces.business.chat.events;

import com.norsanix.managers.chatmanager.entity.ChatUser;

import java.util.List;

public interface IHistoryChatUsersList {

    List<ChatUser> getHistoryChatUsersList();
}
