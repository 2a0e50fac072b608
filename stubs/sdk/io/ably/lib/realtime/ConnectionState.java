// Stand-in for io.ably.lib.realtime.ConnectionState (Ably client for Android; no served version has the Android push API the
// code calls): a small client that relays through the local realtime relay (stubs/server
// com.norsanix.standin.AblyRelay) over WebSocket.
package io.ably.lib.realtime;

public enum ConnectionState { initialized, connecting, connected, disconnected, suspended, closing, closed, failed }
