// Stand-in for io.ably.lib.types.PresenceMessage (Ably client for Android; no served version has the Android push API the
// code calls): a small client that relays through the local realtime relay (stubs/server
// com.norsanix.standin.AblyRelay) over WebSocket.
package io.ably.lib.types;

public class PresenceMessage {
    public enum Action { absent, present, enter, leave, update }

    public Action action;
    public String id;
    public String clientId;
    public String connectionId;
    public long timestamp;
    public Object data;

    @Override
    public String toString() {
        return "{PresenceMessage action=" + action + " clientId=" + clientId + " connectionId=" + connectionId
                + " data=" + data + "}";
    }
}
