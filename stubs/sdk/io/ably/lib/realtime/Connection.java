// Stand-in for io.ably.lib.realtime.Connection (Ably client for Android; no served version has the
// Android push API the code calls): the client's link to the local realtime relay (stubs/server
// com.norsanix.standin.AblyRelay), a WebSocket carrying JSON frames {"op": ...}. Frames sent while
// not connected are queued; after a lost connection it retries, then re-attaches its channels and
// re-enters presence. A connection error from the relay (a refused key) fails the connection, as Ably's
// does: state failed with the error, queued and unacknowledged sends fail, no retry. Listeners are called
// on the client's callback thread.
package io.ably.lib.realtime;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;

public class Connection {
    /** The relay address; the system property ably.relay.url overrides it. */
    static final String DEFAULT_RELAY_URL = "ws://127.0.0.1:18082";
    private static final Gson GSON = new Gson();

    public volatile ConnectionState state = ConnectionState.initialized;
    public volatile String id;

    private final AblyRealtime ably;
    private final List<ConnectionStateListener> listeners = new CopyOnWriteArrayList<>();
    private final List<JsonObject> queue = new ArrayList<>();
    private final AtomicLong msgSerial = new AtomicLong();
    private final Map<Long, CompletionListener> pendingAcks = new ConcurrentHashMap<>();
    private final Map<Long, JsonObject[]> pendingRequests = new ConcurrentHashMap<>();
    private volatile WebSocketClient socket;
    private boolean everConnected;

    Connection(AblyRealtime ably) { this.ably = ably; }

    public void on(ConnectionStateListener listener) { listeners.add(listener); }

    public void off() { listeners.clear(); }

    public synchronized void connect() {
        if (state == ConnectionState.connected || state == ConnectionState.connecting) return;
        setState(ConnectionState.connecting, null);
        // This stub always dials this one relay URI. Ably picks its realtime host from the client
        // options and can fall back to other hosts.
        URI uri = URI.create(System.getProperty("ably.relay.url", DEFAULT_RELAY_URL));
        socket = new WebSocketClient(uri) {
            @Override public void onOpen(ServerHandshake handshake) {
                JsonObject hello = frame("connect");
                hello.addProperty("clientId", ably.options.clientId);
                hello.addProperty("key", ably.options.key);
                Connection.this.send(hello);
            }

            @Override public void onMessage(String text) {
                final JsonObject frame = new JsonParser().parse(text).getAsJsonObject();
                ably.callbacks.execute(() -> onFrame(this, frame));
            }

            @Override public void onClose(int code, String reason, boolean remote) {
                ably.callbacks.execute(() -> onClosed(this, reason));
            }

            @Override public void onError(Exception ex) {
                android.util.Log.w("AblyConnection", "relay " + uri + ": " + ex);
            }
        };
        socket.connect();
    }

    public synchronized void close() {
        if (state == ConnectionState.closed || state == ConnectionState.closing) return;
        if (socket == null || !socket.isOpen()) {
            if (socket != null) socket.close();
            socket = null;
            queue.clear();
            for (Channel channel : ably.channels.all()) channel.detached();
            setState(ConnectionState.closed, null);
            return;
        }
        setState(ConnectionState.closing, null);
        socket.close();
    }

    private void onFrame(WebSocketClient from, JsonObject frame) {
        if (from != socket) return;
        String op = frame.get("op").getAsString();
        if ("connected".equals(op)) {
            synchronized (this) {
                id = frame.get("connectionId").getAsString();
                boolean reconnected = everConnected;
                everConnected = true;
                setState(ConnectionState.connected, null);
                if (reconnected) for (Channel channel : ably.channels.all()) channel.reattach();
                List<JsonObject> queued = new ArrayList<>(queue);
                queue.clear();
                for (JsonObject f : queued) from.send(f.toString());
            }
        } else if ("error".equals(op)) {
            synchronized (this) {
                ErrorInfo reason = errorOf(frame);
                socket = null;
                queue.clear();
                for (CompletionListener listener : pendingAcks.values()) listener.onError(reason);
                pendingAcks.clear();
                for (Channel channel : ably.channels.all()) channel.detached();
                setState(ConnectionState.failed, reason);
            }
            from.close();
        } else if ("ack".equals(op) || "nack".equals(op)) {
            CompletionListener listener = pendingAcks.remove(frame.get("msgSerial").getAsLong());
            if (listener != null) {
                if ("ack".equals(op)) listener.onSuccess();
                else listener.onError(errorOf(frame));
            }
        } else if ("reply".equals(op)) {
            JsonObject[] slot = pendingRequests.get(frame.get("msgSerial").getAsLong());
            if (slot != null) {
                synchronized (slot) {
                    slot[0] = frame;
                    slot.notifyAll();
                }
            }
        } else if ("message".equals(op)) {
            ably.channels.get(frame.get("channel").getAsString()).onMessages(frame.getAsJsonArray("messages"));
        } else if ("presence".equals(op)) {
            ably.channels.get(frame.get("channel").getAsString()).presence.onPresence(frame.getAsJsonArray("presence"));
        }
    }

    private synchronized void onClosed(WebSocketClient from, String reason) {
        if (from != socket) return;
        socket = null;
        for (CompletionListener listener : pendingAcks.values()) {
            listener.onError(new ErrorInfo("Connection lost: " + reason, 400, 80003));
        }
        pendingAcks.clear();
        if (state == ConnectionState.closing || state == ConnectionState.closed) {
            for (Channel channel : ably.channels.all()) channel.detached();
            setState(ConnectionState.closed, null);
            return;
        }
        // The retry delay comes from a system property. Ably takes it from the
        // `disconnectedRetryTimeout` client option.
        long retryIn = Long.getLong("ably.retry.ms", 15000L);
        setState(ConnectionState.disconnected, new ErrorInfo("Connection to relay unavailable: " + reason, 503, 80003));
        ably.scheduler.schedule(() -> {
            synchronized (Connection.this) {
                if (state == ConnectionState.disconnected) {
                    // Listeners therefore see the retry as a change from suspended to connecting,
                    // where Ably reports disconnected to connecting. No listener is ever told of a
                    // change to suspended.
                    state = ConnectionState.suspended; // lets connect() start again without a visible change
                    connect();
                }
            }
        }, retryIn, TimeUnit.MILLISECONDS);
    }

    private void setState(final ConnectionState next, final ErrorInfo reason) {
        final ConnectionState previous = state;
        state = next;
        if (previous == next) return;
        // `retryIn` is always 0 here, even on the disconnected change whose retry `onClosed`
        // schedules. In Ably, that change carries the retry delay in `retryIn`.
        final ConnectionStateListener.ConnectionStateChange change =
                new ConnectionStateListener.ConnectionStateChange(previous, next, 0, reason);
        for (final ConnectionStateListener listener : listeners) {
            ably.callbacks.execute(() -> listener.onConnectionStateChanged(change));
        }
    }

    /* ---- used by Channel, Presence and push ---- */

    static JsonObject frame(String op) {
        JsonObject f = new JsonObject();
        f.addProperty("op", op);
        return f;
    }

    /** Sends now when connected, else queues it for the next connection. */
    synchronized void send(JsonObject frame) {
        if (state == ConnectionState.connected && socket != null && socket.isOpen()) socket.send(frame.toString());
        else if ("connect".equals(frame.get("op").getAsString()) && socket != null) socket.send(frame.toString());
        else queue.add(frame);
    }

    void sendWithAck(JsonObject frame, CompletionListener listener) throws AblyException {
        if (state == ConnectionState.closed || state == ConnectionState.failed) {
            throw AblyException.fromErrorInfo(new ErrorInfo("Connection " + state, 400, 80000));
        }
        long serial = msgSerial.incrementAndGet();
        frame.addProperty("msgSerial", serial);
        if (listener != null) pendingAcks.put(serial, listener);
        send(frame);
    }

    /** Sends a frame and waits for the relay's reply to it. */
    JsonObject request(JsonObject frame, long timeoutMs) throws AblyException {
        long serial = msgSerial.incrementAndGet();
        frame.addProperty("msgSerial", serial);
        JsonObject[] slot = new JsonObject[1];
        pendingRequests.put(serial, slot);
        try {
            send(frame);
            long end = System.currentTimeMillis() + timeoutMs;
            synchronized (slot) {
                while (slot[0] == null && System.currentTimeMillis() < end) slot.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            pendingRequests.remove(serial);
        }
        if (slot[0] == null) throw AblyException.fromErrorInfo(new ErrorInfo("Timed out waiting for the relay", 504, 50003));
        return slot[0];
    }

    static ErrorInfo errorOf(JsonObject frame) {
        JsonObject e = frame.has("error") ? frame.getAsJsonObject("error") : new JsonObject();
        return new ErrorInfo(e.has("message") ? e.get("message").getAsString() : "error",
                e.has("statusCode") ? e.get("statusCode").getAsInt() : 500, e.has("code") ? e.get("code").getAsInt() : 50000);
    }

    /** Puts data into the frame's "data" (and "encoding" for JSON and binary data). */
    static void encodeData(JsonObject into, Object data) {
        if (data == null) return;
        if (data instanceof String) {
            into.addProperty("data", (String) data);
        } else if (data instanceof byte[]) {
            into.addProperty("data", Base64.encodeToString((byte[]) data, Base64.NO_WRAP));
            into.addProperty("encoding", "base64");
        } else {
            into.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
            into.addProperty("encoding", "json");
        }
    }

    /**
     * Only a single "json" or "base64" encoding is decoded here. Any other encoding, such as a
     * chained "utf-8/base64" or an encrypted one, comes back as the raw string, while Ably decodes
     * each step of the chain.
     */
    static Object decodeData(JsonObject from) {
        if (!from.has("data") || from.get("data").isJsonNull()) return null;
        String encoding = from.has("encoding") ? from.get("encoding").getAsString() : null;
        if ("json".equals(encoding)) return from.get("data");
        if ("base64".equals(encoding)) return Base64.decode(from.get("data").getAsString(), Base64.NO_WRAP);
        return from.get("data").getAsString();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static JsonArray array(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }
}
