// Stand-in for io.ably.lib.realtime.AblyRealtime (Ably client for Android; no served version has the
// Android push API the code calls): a small client that relays through the local realtime relay
// (stubs/server com.norsanix.standin.AblyRelay) over WebSocket.
package io.ably.lib.realtime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import io.ably.lib.push.Push;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ClientOptions;
import io.ably.lib.types.ErrorInfo;

public class AblyRealtime {
    public final ClientOptions options;
    public final Connection connection;
    public final Channels channels;
    public final Push push;

    /** One thread runs every listener, in the order the relay's frames arrive; it also runs retries. */
    final ScheduledExecutorService callbacks = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ably-callbacks");
        t.setDaemon(true);
        return t;
    });
    final ScheduledExecutorService scheduler = callbacks;

    public AblyRealtime(ClientOptions options) throws AblyException {
        if (options == null || options.key == null) {
            throw AblyException.fromErrorInfo(new ErrorInfo("No authentication options provided", 400, 40000));
        }
        this.options = options;
        this.connection = new Connection(this);
        this.channels = new Channels();
        this.push = new Push(this);
        if (options.autoConnect) connection.connect();
    }

    public void close() { connection.close(); }

    public class Channels {
        private final Map<String, Channel> byName = new ConcurrentHashMap<>();

        public Channel get(String name) {
            return byName.computeIfAbsent(name, n -> new Channel(AblyRealtime.this, n));
        }

        Collection<Channel> all() { return new ArrayList<>(byName.values()); }
    }
}
