// Stand-in for io.ably.lib.types.ClientOptions (Ably client for Android; no served version has the Android push API the
// code calls): a small client that relays through the local realtime relay (stubs/server
// com.norsanix.standin.AblyRelay) over WebSocket.
package io.ably.lib.types;

public class ClientOptions {
    public String key;
    public String clientId;
    public int logLevel;
    public boolean queryTime;
    public boolean autoConnect = true;
}
