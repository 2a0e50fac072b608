// Stand-in for io.ably.lib.types.AblyException (Ably client for Android; no served version has the Android push API the
// code calls): a small client that relays through the local realtime relay (stubs/server
// com.norsanix.standin.AblyRelay) over WebSocket.
package io.ably.lib.types;

public class AblyException extends Exception {
    public final ErrorInfo errorInfo;

    public AblyException(ErrorInfo errorInfo) {
        super(errorInfo.message);
        this.errorInfo = errorInfo;
    }

    public static AblyException fromErrorInfo(ErrorInfo errorInfo) { return new AblyException(errorInfo); }
}
