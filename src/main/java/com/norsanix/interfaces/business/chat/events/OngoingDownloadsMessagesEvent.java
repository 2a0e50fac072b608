/*
 * An event contract that exposes a list of OngoingDownloads entities as one batch.
 */
package com.norsanix.interfaces.business.chat.events;

import com.norsanix.managers.chatmanager.entity.OngoingDownloads;

import java.util.List;

public interface OngoingDownloadsMessagesEvent {
    List<OngoingDownloads> getOngoingDownloads();
}
