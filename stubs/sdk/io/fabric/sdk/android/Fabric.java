// Stand-in for io.fabric.sdk.android.Fabric (Fabric, not served): holds the kits, nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {
    private static volatile Fabric singleton;

    private final Context context;
    private final Map<Class<?>, Kit> kits = new LinkedHashMap<>();
    private final Logger logger;

    Fabric(Context context, Kit[] kits, Logger logger, boolean debuggable) {
        this.context = context;
        if (kits != null) for (Kit k : kits) this.kits.put(k.getClass(), k);
        this.logger = logger != null ? logger : new DefaultLogger();
    }

    public static Fabric with(Fabric fabric) {
        if (singleton == null) {
            singleton = fabric;
            // Kits start here at once on the calling thread, unlike Fabric, which initializes them
            // on a background executor.
            for (Kit k : fabric.kits.values()) k.onStart(fabric.context, fabric.logger);
            fabric.logger.log(android.util.Log.DEBUG, "Fabric", "Initialized with " + fabric.kits.size() + " kit(s)");
        }
        return singleton;
    }

    public static boolean isInitialized() { return singleton != null; }

    @SuppressWarnings("unchecked")
    public static <T extends Kit> T getKit(Class<T> type) {
        // Before Fabric.with this stub gives null, unlike Fabric, which throws
        // IllegalStateException.
        return singleton == null ? null : (T) singleton.kits.get(type);
    }

    public static class Builder {
        private final Context context;
        private Kit[] kits;
        private Logger logger;
        private boolean debuggable;

        public Builder(Context context) { this.context = context; }

        public Builder kits(Kit... kits) { this.kits = kits; return this; }

        public Builder debuggable(boolean debuggable) { this.debuggable = debuggable; return this; }

        public Builder logger(Logger logger) { this.logger = logger; return this; }

        public Fabric build() { return new Fabric(context, kits, logger, debuggable); }
    }
}
