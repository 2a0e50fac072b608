/*
 * An event contract that pairs one user id with a list of Messages entities.
 */
package com.norsanix.interfaces.business.chat.events;

import com.norsanix.managers.chatmanager.entity.Messages;

import java.util.List;

public interface IHistoryChatMessages {
    Long getUserId();

    List<Messages> getHistoryMessagesList();
}
