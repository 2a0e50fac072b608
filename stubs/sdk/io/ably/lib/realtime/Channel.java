// Stand-in for io.ably.lib.realtime.Channel (Ably client for Android; no served version has the
// Android push API the code calls): attach/subscribe/publish through the local realtime relay.
// As with Ably, a publisher also receives its own message when subscribed.
package io.ably.lib.realtime;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.ably.lib.push.PushChannel;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.Message;

public class Channel {
    public interface MessageListener {
        void onMessage(Message message);
    }

    public final String name;
    public final Presence presence;
    public final PushChannel push;

    final AblyRealtime ably;
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean attached;

    Channel(AblyRealtime ably, String name) {
        this.ably = ably;
        this.name = name;
        this.presence = new Presence(this);
        this.push = new PushChannel(ably, name);
    }

    public void attach() throws AblyException {
        if (attached) return;
        attached = true;
        JsonObject f = Connection.frame("attach");
        f.addProperty("channel", name);
        // The attach frame is sent without a completion listener, so this stub reports no attach
        // result, and `attached` is already true before the relay answers. Ably's
        // `attach(CompletionListener)` reports the outcome, and its channel state moves through
        // attaching.
        ably.connection.sendWithAck(f, null);
    }

    public void subscribe(MessageListener listener) throws AblyException {
        listeners.add(listener);
        attach();
    }

    public void unsubscribe(MessageListener listener) { listeners.remove(listener); }

    public void publish(String name, Object data, CompletionListener listener) throws AblyException {
        publish(new Message(name, data), listener);
    }

    public void publish(Message message, CompletionListener listener) throws AblyException {
        JsonObject m = new JsonObject();
        if (message.name != null) m.addProperty("name", message.name);
        Connection.encodeData(m, message.data);
        if (message.extras != null) m.add("extras", message.extras);
        JsonObject f = Connection.frame("publish");
        f.addProperty("channel", name);
        f.add("messages", Connection.array(m));
        ably.connection.sendWithAck(f, listener);
    }

    /** After a lost connection: attach again and re-enter presence. */
    void reattach() {
        if (!attached) return;
        attached = false;
        try {
            attach();
            presence.reenter();
        } catch (AblyException e) {
            android.util.Log.w("AblyChannel", "re-attach " + name + ": " + e.getMessage());
        }
    }

    /** After the connection was closed: nothing is attached or entered any more. */
    void detached() {
        attached = false;
        presence.left();
    }

    void onMessages(JsonArray messages) {
        for (JsonElement e : messages) {
            JsonObject o = e.getAsJsonObject();
            Message m = new Message();
            m.id = Connection.str(o, "id");
            m.clientId = Connection.str(o, "clientId");
            m.connectionId = Connection.str(o, "connectionId");
            m.timestamp = o.has("timestamp") ? o.get("timestamp").getAsLong() : 0L;
            m.name = Connection.str(o, "name");
            m.data = Connection.decodeData(o);
            m.extras = o.has("extras") && o.get("extras").isJsonObject() ? o.getAsJsonObject("extras") : null;
            for (MessageListener listener : listeners) listener.onMessage(m);
        }
    }
}
