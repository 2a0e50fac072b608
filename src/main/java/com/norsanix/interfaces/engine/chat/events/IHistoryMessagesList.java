/*
 * Pairs a list of ChatMessage entries with one user id.
 */
package com.norsanix.interfaces.engine.chat.events;

import java.util.List;

public interface IHistoryMessagesList {
    List<ChatMessage> getHistoryMessagesList();

    Long getUserId();
}
