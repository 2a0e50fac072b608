// Stand-in for io.ably.lib.realtime.Presence (Ably client for Android; no served version has the
// Android push API the code calls): presence enter/subscribe/get through the local realtime relay.
// On attach the relay sends the members already there as "present"; enter and leave (also when a
// client's connection drops) reach every subscriber of the channel.
package io.ably.lib.realtime;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.PresenceMessage;

public class Presence {
    public interface PresenceListener {
        void onPresenceMessage(PresenceMessage message);
    }

    private final Channel channel;
    private final List<PresenceListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean entered;
    private volatile Object enteredData;

    Presence(Channel channel) { this.channel = channel; }

    public void enter(Object data, CompletionListener listener) throws AblyException {
        channel.attach();
        entered = true;
        enteredData = data;
        sendPresence("enter", data, listener);
    }

    public void subscribe(PresenceListener listener) throws AblyException {
        listeners.add(listener);
        channel.attach();
    }

    public void unsubscribe(PresenceListener listener) { listeners.remove(listener); }

    /** The channel's current members (all, or those with this clientId) as "present" messages. */
    public PresenceMessage[] get(String clientId, boolean wait) throws AblyException {
        JsonObject f = Connection.frame("presence_get");
        f.addProperty("channel", channel.name);
        // 30 s: on a slow, busy machine (2 cores, parallel test JVMs) the answer has taken over 10 s
        JsonObject reply = channel.ably.connection.request(f, 30000);
        List<PresenceMessage> members = new ArrayList<>();
        for (PresenceMessage m : parse(reply.getAsJsonArray("presence"))) {
            if (clientId == null || clientId.equals(m.clientId)) members.add(m);
        }
        return members.toArray(new PresenceMessage[0]);
    }

    void reenter() throws AblyException {
        if (entered) sendPresence("enter", enteredData, null);
    }

    void left() {
        entered = false;
        enteredData = null;
    }

    private void sendPresence(String action, Object data, CompletionListener listener) throws AblyException {
        JsonObject f = Connection.frame("presence");
        f.addProperty("channel", channel.name);
        f.addProperty("action", action);
        Connection.encodeData(f, data);
        channel.ably.connection.sendWithAck(f, listener);
    }

    void onPresence(JsonArray items) {
        for (PresenceMessage m : parse(items)) {
            for (PresenceListener listener : listeners) listener.onPresenceMessage(m);
        }
    }

    private static List<PresenceMessage> parse(JsonArray items) {
        List<PresenceMessage> out = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            PresenceMessage m = new PresenceMessage();
            m.action = PresenceMessage.Action.valueOf(o.get("action").getAsString());
            m.id = Connection.str(o, "id");
            m.clientId = Connection.str(o, "clientId");
            m.connectionId = Connection.str(o, "connectionId");
            m.timestamp = o.has("timestamp") ? o.get("timestamp").getAsLong() : 0L;
            m.data = Connection.decodeData(o);
            out.add(m);
        }
        return out;
    }
}
