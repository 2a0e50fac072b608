// Stand-in for io.ably.lib.realtime.CompletionListener (Ably client for Android; no served version has the Android push API the
// code calls): a small client that relays through the local realtime relay (stubs/server
// com.norsanix.standin.AblyRelay) over WebSocket.
package io.ably.lib.realtime;

import io.ably.lib.types.ErrorInfo;

public interface CompletionListener {
    void onSuccess();

    void onError(ErrorInfo reason);
}
