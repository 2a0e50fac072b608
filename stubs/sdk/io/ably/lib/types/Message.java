// Stand-in for io.ably.lib.types.Message (Ably client for Android; no served version has the Android push API the
// code calls): a small client that relays through the local realtime relay (stubs/server
// com.norsanix.standin.AblyRelay) over WebSocket.
package io.ably.lib.types;

import com.google.gson.JsonObject;

public class Message {
    public String id;
    public String clientId;
    public String connectionId;
    public long timestamp;
    public String name;
    public Object data;
    public JsonObject extras;

    public Message() { }

    public Message(String name, Object data) { this(name, data, null); }

    public Message(String name, Object data, JsonObject extras) {
        this.name = name;
        this.data = data;
        this.extras = extras;
    }

    @Override
    public String toString() {
        return "{Message id=" + id + " clientId=" + clientId + " name=" + name + " data=" + data + "}";
    }
}
