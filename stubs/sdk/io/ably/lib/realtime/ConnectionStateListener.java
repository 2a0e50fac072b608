// Stand-in for io.ably.lib.realtime.ConnectionStateListener (Ably client for Android; no served version has the Android push API the
// code calls): a small client that relays through the local realtime relay (stubs/server
// com.norsanix.standin.AblyRelay) over WebSocket.
package io.ably.lib.realtime;

import io.ably.lib.types.ErrorInfo;

public interface ConnectionStateListener {
    void onConnectionStateChanged(ConnectionStateChange state);

    class ConnectionStateChange {
        public final ConnectionState previous;
        public final ConnectionState current;
        public final long retryIn;
        public final ErrorInfo reason;

        public ConnectionStateChange(ConnectionState previous, ConnectionState current, long retryIn, ErrorInfo reason) {
            this.previous = previous;
            this.current = current;
            this.retryIn = retryIn;
            this.reason = reason;
        }
    }
}
