// Stand-in for the Ably realtime service: a local relay (Java-WebSocket server) for the Ably
// stand-in client in stubs/sdk/io/ably. JSON frames {"op": ...} of its own protocol:
//   client -> relay: connect{clientId,key}, attach{channel}, publish{channel,messages[]},
//     presence{channel,action enter|update|leave,data,encoding}, presence_get{channel},
//     push_register{deviceId,tokenType,token}, push_deregister{deviceId},
//     push_subscribe / push_unsubscribe{channel, clientId or deviceId}; each carries msgSerial.
//   relay -> client: connected{connectionId}, ack / nack{msgSerial,error}, reply{msgSerial,presence[]},
//     message{channel,messages[]}, presence{channel,presence[]}.
// A message published on a channel reaches every connection attached to it (the publisher too);
// presence members are kept per channel (clientId + connectionId), sent as "present" on attach,
// and leave when their connection closes. Push registrations and subscriptions are kept in memory; a message
// published with extras.push sends that push's data (each field a GCM extra, objects as JSON text) through
// GcmStandIn to the token of each device subscribed to push on the channel (by device id or client id).
// A revoked key (revokeKey) is refused, as Ably refuses one: relay -> client error{error} and the connection is
// closed, both for a connect with it and for connections already open with it.
package com.norsanix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AblyRelay extends WebSocketServer {
    /** The port the stand-in client uses unless the system property ably.relay.url says otherwise. */
    public static final int DEFAULT_PORT = 18082;

    private static final class Conn {
        final WebSocket ws;
        String id;
        String clientId;
        String key;

        Conn(WebSocket ws) { this.ws = ws; }
    }

    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<WebSocket, Conn> conns = new HashMap<>();
    private final Map<String, Set<Conn>> attached = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> members = new HashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, Set<String>> pushSubscriptions = new HashMap<>();
    private final Set<String> revokedKeys = new LinkedHashSet<>();
    private long nextConnection;
    private long nextMessage;

    public AblyRelay(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts a relay on the port and waits until it listens. */
    public static AblyRelay startOn(int port) throws InterruptedException {
        AblyRelay relay = new AblyRelay(port);
        relay.start();
        if (!relay.started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("Ably relay did not start");
        return relay;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        startOn(port);
        System.out.println("Ably relay on ws://127.0.0.1:" + port);
    }

    /** The push subscriptions of a channel ("clientId:..." / "deviceId:..."). */
    public synchronized Set<String> pushSubscriptions(String channel) {
        return new LinkedHashSet<>(pushSubscriptions.getOrDefault(channel, new LinkedHashSet<String>()));
    }

    /** The registered push devices: device id to {tokenType, token}. */
    public synchronized Map<String, JsonObject> pushDevices() { return new LinkedHashMap<>(devices); }

    /** Revokes an app key: its open connections are refused and closed, and so is every later connect with it. */
    public synchronized void revokeKey(String key) {
        revokedKeys.add(key);
        for (Conn c : new ArrayList<>(conns.values())) {
            if (key.equals(c.key)) refuse(c);
        }
    }

    private void refuse(Conn c) {
        JsonObject error = frame("error");
        JsonObject info = new JsonObject();
        info.addProperty("message", "Invalid credentials: key revoked");
        info.addProperty("statusCode", 401);
        info.addProperty("code", 40101);
        error.add("error", info);
        send(c, error);
        c.ws.close();
    }

    @Override
    public void onStart() { started.countDown(); }

    @Override
    public synchronized void onOpen(WebSocket ws, ClientHandshake handshake) { conns.put(ws, new Conn(ws)); }

    @Override
    public synchronized void onClose(WebSocket ws, int code, String reason, boolean remote) {
        // Members leave at once on any close here, whereas Ably keeps a member for about fifteen
        // seconds after an abrupt disconnect before it sends leave.
        Conn c = conns.remove(ws);
        if (c == null) return;
        for (Set<Conn> set : attached.values()) set.remove(c);
        for (Map.Entry<String, Map<String, JsonObject>> e : members.entrySet()) {
            List<String> gone = new ArrayList<>();
            for (Map.Entry<String, JsonObject> m : e.getValue().entrySet()) {
                if (c.id != null && c.id.equals(m.getValue().get("connectionId").getAsString())) gone.add(m.getKey());
            }
            for (String key : gone) {
                JsonObject left = copy(e.getValue().remove(key));
                left.addProperty("action", "leave");
                left.addProperty("timestamp", System.currentTimeMillis());
                broadcastPresence(e.getKey(), left);
            }
        }
    }

    @Override
    public void onError(WebSocket ws, Exception ex) {
        System.err.println("AblyRelay: " + ex);
    }

    @Override
    public synchronized void onMessage(WebSocket ws, String text) {
        Conn c = conns.get(ws);
        if (c == null) return;
        JsonObject f = new JsonParser().parse(text).getAsJsonObject();
        String op = f.get("op").getAsString();
        String channel = f.has("channel") ? f.get("channel").getAsString() : null;
        // Key capabilities are not checked here, so any connection may attach, publish or enter
        // presence on any channel, unlike Ably, which enforces the key's capabilities.
        switch (op) {
            case "connect":
                // Each connect gets a new connection id with no resume of an earlier one, and any
                // key that is not revoked is accepted, whereas Ably validates the key and can
                // resume a connection.
                c.id = "conn-" + (++nextConnection);
                c.clientId = f.has("clientId") && !f.get("clientId").isJsonNull() ? f.get("clientId").getAsString() : null;
                c.key = f.has("key") && !f.get("key").isJsonNull() ? f.get("key").getAsString() : null;
                if (revokedKeys.contains(c.key)) {
                    refuse(c);
                    return;
                }
                JsonObject connected = frame("connected");
                connected.addProperty("connectionId", c.id);
                send(c, connected);
                return;
            case "attach": {
                attached.computeIfAbsent(channel, k -> new LinkedHashSet<>()).add(c);
                ack(c, f);
                JsonArray present = currentMembers(channel);
                if (present.size() > 0) send(c, channelFrame("presence", channel, "presence", present));
                return;
            }
            case "publish": {
                JsonArray out = new JsonArray();
                for (JsonElement e : f.getAsJsonArray("messages")) {
                    JsonObject m = copy(e.getAsJsonObject());
                    m.addProperty("id", c.id + ":" + (++nextMessage));
                    if (c.clientId != null) m.addProperty("clientId", c.clientId);
                    m.addProperty("connectionId", c.id);
                    m.addProperty("timestamp", System.currentTimeMillis());
                    out.add(m);
                }
                JsonObject msg = channelFrame("message", channel, "messages", out);
                // Nothing is stored for history here, unlike Ably, which keeps recent messages of
                // a channel.
                for (Conn to : attached.getOrDefault(channel, new LinkedHashSet<Conn>())) send(to, msg);
                for (JsonElement m : out) push(channel, m.getAsJsonObject());
                ack(c, f);
                return;
            }
            case "presence": {
                if (c.clientId == null) {
                    nack(c, f, "Unable to enter presence channel (no clientId)", 400, 40012);
                    return;
                }
                Map<String, JsonObject> channelMembers = members.computeIfAbsent(channel, k -> new LinkedHashMap<>());
                String key = c.clientId + "|" + c.id;
                String action = f.get("action").getAsString();
                JsonObject p = new JsonObject();
                p.addProperty("id", c.id + ":" + (++nextMessage));
                p.addProperty("clientId", c.clientId);
                p.addProperty("connectionId", c.id);
                p.addProperty("timestamp", System.currentTimeMillis());
                if (f.has("data")) p.add("data", f.get("data"));
                if (f.has("encoding")) p.add("encoding", f.get("encoding"));
                if ("leave".equals(action)) {
                    if (channelMembers.remove(key) == null) { ack(c, f); return; }
                } else {
                    if ("enter".equals(action) && channelMembers.containsKey(key)) action = "update";
                    channelMembers.put(key, p);
                }
                JsonObject event = copy(p);
                event.addProperty("action", action);
                broadcastPresence(channel, event);
                ack(c, f);
                return;
            }
            case "presence_get": {
                JsonObject reply = frame("reply");
                reply.add("msgSerial", f.get("msgSerial"));
                reply.add("presence", currentMembers(channel));
                send(c, reply);
                return;
            }
            case "push_register":
                JsonObject device = new JsonObject();
                device.add("tokenType", f.get("tokenType"));
                device.add("token", f.get("token"));
                device.addProperty("clientId", c.clientId);
                devices.put(f.get("deviceId").getAsString(), device);
                ack(c, f);
                return;
            case "push_deregister":
                devices.remove(f.get("deviceId").getAsString());
                ack(c, f);
                return;
            case "push_subscribe":
            case "push_unsubscribe": {
                String target = f.has("clientId") ? "clientId:" + f.get("clientId").getAsString()
                        : "deviceId:" + f.get("deviceId").getAsString();
                Set<String> subs = pushSubscriptions.computeIfAbsent(channel, k -> new LinkedHashSet<>());
                if ("push_subscribe".equals(op)) subs.add(target);
                else subs.remove(target);
                ack(c, f);
                return;
            }
            default:
                nack(c, f, "Unknown operation " + op, 400, 40000);
        }
    }

    /** Sends the message's push (extras.push.data) to the devices subscribed to push on the channel. */
    private void push(String channel, JsonObject message) {
        JsonElement extras = message.get("extras");
        if (extras == null || !extras.isJsonObject() || !extras.getAsJsonObject().has("push")) return;
        Map<String, String> data = new LinkedHashMap<>();
        // Only extras.push.data is delivered here, and a notification part of the push is dropped,
        // whereas Ably delivers the notification to the device too.
        for (Map.Entry<String, JsonElement> e : extras.getAsJsonObject().getAsJsonObject("push").getAsJsonObject("data").entrySet()) {
            data.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
        // Push goes out to subscribed devices whatever the channel's settings, whereas Ably sends
        // push from a channel only when a channel rule enables it.
        Set<String> subscribed = pushSubscriptions.getOrDefault(channel, new LinkedHashSet<String>());
        for (Map.Entry<String, JsonObject> d : devices.entrySet()) {
            JsonElement clientId = d.getValue().get("clientId");
            if (subscribed.contains("deviceId:" + d.getKey())
                    || clientId != null && !clientId.isJsonNull() && subscribed.contains("clientId:" + clientId.getAsString())) {
                GcmStandIn.send(d.getValue().get("token").getAsString(), data);
            }
        }
    }

    private JsonArray currentMembers(String channel) {
        JsonArray out = new JsonArray();
        for (JsonObject m : members.getOrDefault(channel, new LinkedHashMap<String, JsonObject>()).values()) {
            JsonObject present = copy(m);
            present.addProperty("action", "present");
            out.add(present);
        }
        return out;
    }

    private void broadcastPresence(String channel, JsonObject event) {
        JsonArray one = new JsonArray();
        one.add(event);
        JsonObject msg = channelFrame("presence", channel, "presence", one);
        for (Conn to : attached.getOrDefault(channel, new LinkedHashSet<Conn>())) send(to, msg);
    }

    private static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    private static JsonObject frame(String op) {
        JsonObject f = new JsonObject();
        f.addProperty("op", op);
        return f;
    }

    private static JsonObject channelFrame(String op, String channel, String key, JsonArray items) {
        JsonObject f = frame(op);
        f.addProperty("channel", channel);
        f.add(key, items);
        return f;
    }

    private void ack(Conn c, JsonObject request) {
        if (!request.has("msgSerial")) return;
        JsonObject ack = frame("ack");
        ack.add("msgSerial", request.get("msgSerial"));
        send(c, ack);
    }

    private void nack(Conn c, JsonObject request, String message, int statusCode, int code) {
        JsonObject nack = frame("nack");
        nack.add("msgSerial", request.has("msgSerial") ? request.get("msgSerial") : null);
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("statusCode", statusCode);
        error.addProperty("code", code);
        nack.add("error", error);
        send(c, nack);
    }

    private static void send(Conn c, JsonObject f) {
        if (c.ws.isOpen()) c.ws.send(f.toString());
    }
}
