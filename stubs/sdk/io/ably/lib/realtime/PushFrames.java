// Part of the Ably stand-in (not an Ably class): lets the push classes send frames over the
// client's relay connection.
package io.ably.lib.realtime;

import com.google.gson.JsonObject;

import io.ably.lib.types.AblyException;

public final class PushFrames {
    private PushFrames() { }

    public static void send(AblyRealtime ably, JsonObject frame, CompletionListener listener) throws AblyException {
        ably.connection.sendWithAck(frame, listener);
    }
}
