/*
 * Contract for a realtime messaging client built on Ably types. A user's session is set up with
 * init, opened with connect and attach, extended by joining channels, and then used to publish
 * messages and read presence. Push registration is handled through setPushToken and
 * removePushNotification. A session ends with unsubscribeAll or with the fuller invalidateUser.
 */
package com.norsanix.managers.common.pubnub;

import com.google.gson.JsonObject;
import com.norsanix.managers.common.ably.ConnectionCallback;
import com.norsanix.managers.common.ably.PresenceHistoryRetrievedCallback;

import io.ably.lib.realtime.Channel;
import io.ably.lib.realtime.CompletionListener;
import io.ably.lib.realtime.Presence;
import io.ably.lib.types.AblyException;

import java.util.List;

public interface IPubnubHandler {
    void init(Long userId);

    void subscribeChannels(List<String> channelNames);

    void subscribeChannel(String channelName);

    void unsubscribeAll();

    void fetchPresenceHistory(String channelName, String requestId, PresenceHistoryRetrievedCallback historyRetrievedCallback);

    void connect(ConnectionCallback connectionCallback, Channel.MessageListener messageListener, Presence.PresenceListener presenceListener) throws AblyException;

    void attach() throws AblyException;

    void setPushToken(String token);

    void publishToChannel(String channelName, JsonObject data, JsonObject extras, CompletionListener listener);

    void publishToAllChannels(JsonObject data, CompletionListener listener);

    void invalidateUser();

    void checkConnectivity();

    void removePushNotification();
}
