/*
 * Delivers a channel's presence messages together with the caller's request id.
 */
package com.norsanix.managers.common.ably;

import io.ably.lib.types.PresenceMessage;

public interface PresenceHistoryRetrievedCallback {
    void onHistoryRetrieved(Iterable<PresenceMessage> presenceMessages, String requestId);
}
