// Stand-in for io.ably.lib.types.RegistrationToken (Ably client for Android; no served version has the Android push API the
// code calls): a small client that relays through the local realtime relay (stubs/server
// com.norsanix.standin.AblyRelay) over WebSocket.
package io.ably.lib.types;

public class RegistrationToken {
    public enum Type { GCM, FCM }

    public final Type type;
    public final String token;

    public RegistrationToken(Type type, String token) {
        this.type = type;
        this.token = token;
    }
}
