/*
 * Exposes one list of TargetUserDetails entries and nothing else.
 */
package com.norsanix.interfaces.engine.chat.events;

import java.util.List;

public interface IHistoryChatList {

    List<TargetUserDetails> getHistoryChatList();
}
