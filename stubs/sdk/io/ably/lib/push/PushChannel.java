// Stand-in for io.ably.lib.push.PushChannel (Ably client for Android; no served version has the
// Android push API the code calls): push subscriptions of a channel, kept by the local realtime
// relay (stubs/server com.norsanix.standin.AblyRelay) for this client id or this device.
package io.ably.lib.push;

import android.content.Context;

import com.google.gson.JsonObject;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.CompletionListener;
import io.ably.lib.realtime.PushFrames;
import io.ably.lib.types.AblyException;

public class PushChannel {
    private final AblyRealtime ably;
    private final String channel;

    public PushChannel(AblyRealtime ably, String channel) {
        this.ably = ably;
        this.channel = channel;
    }

    public void subscribeClientAsync(Context context, CompletionListener listener) {
        sendQuietly(subscription("push_subscribe", "clientId", ably.options.clientId), listener);
    }

    public void subscribeDeviceAsync(Context context, CompletionListener listener) {
        sendQuietly(subscription("push_subscribe", "deviceId", Push.deviceId(ably)), listener);
    }

    public void unsubscribeClientAsync(Context context, CompletionListener listener) throws AblyException {
        send(ably, subscription("push_unsubscribe", "clientId", ably.options.clientId), listener);
    }

    public void unsubscribeDeviceAsync(Context context, CompletionListener listener) throws AblyException {
        send(ably, subscription("push_unsubscribe", "deviceId", Push.deviceId(ably)), listener);
    }

    private JsonObject subscription(String op, String key, String value) {
        JsonObject f = frame(op, Push.deviceId(ably));
        f.addProperty("channel", channel);
        f.addProperty(key, value);
        return f;
    }

    private void sendQuietly(JsonObject frame, CompletionListener listener) {
        try {
            send(ably, frame, listener);
        } catch (AblyException e) {
            if (listener != null) listener.onError(e.errorInfo);
        }
    }

    static JsonObject frame(String op, String deviceId) {
        JsonObject f = new JsonObject();
        f.addProperty("op", op);
        f.addProperty("deviceId", deviceId);
        return f;
    }

    /**
     * Subscription changes travel as frames through PushFrames to the local relay, not as requests
     * to Ably's push REST endpoints.
     */
    static void send(AblyRealtime ably, JsonObject frame, CompletionListener listener) throws AblyException {
        PushFrames.send(ably, frame, listener);
    }
}
