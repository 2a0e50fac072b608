// Part of the Ably stand-in (not an Ably class): sends the push classes' frames to the local relay.
// Ably's push API is REST, so it works whether or not the realtime connection is open: each frame goes
// on a short connection of its own (connect, the frame, then its ack or nack), as a REST request would.
package io.ably.lib.realtime;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;

public final class PushFrames {
    private PushFrames() { }

    public static void send(final AblyRealtime ably, final JsonObject frame, final CompletionListener listener) throws AblyException {
        frame.addProperty("msgSerial", 1);
        new WebSocketClient(URI.create(System.getProperty("ably.relay.url", Connection.DEFAULT_RELAY_URL))) {
            private volatile boolean answered;

            @Override public void onOpen(ServerHandshake handshake) {
                JsonObject hello = Connection.frame("connect");
                hello.addProperty("clientId", ably.options.clientId);
                hello.addProperty("key", ably.options.key);
                send(hello.toString());
            }

            @Override public void onMessage(String text) {
                final JsonObject reply = new JsonParser().parse(text).getAsJsonObject();
                String op = reply.get("op").getAsString();
                if ("connected".equals(op)) {
                    send(frame.toString());
                    return;
                }
                answered = true;
                close();
                if (listener == null) return;
                if ("ack".equals(op)) ably.callbacks.execute(listener::onSuccess);
                else ably.callbacks.execute(() -> listener.onError(Connection.errorOf(reply)));
            }

            @Override public void onClose(int code, final String reason, boolean remote) {
                if (!answered && listener != null) {
                    ably.callbacks.execute(() -> listener.onError(new ErrorInfo("Relay unavailable: " + reason, 503, 80003)));
                }
            }

            @Override public void onError(Exception ex) {
                android.util.Log.w("AblyPush", "relay: " + ex);
            }
        }.connect();
    }
}
