// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics, not served): the kit whose core
// writes every log line to android.util.Log; nothing is sent.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
    private static Crashlytics fallback;

    public final CrashlyticsCore core = new CrashlyticsCore();

    /** The kit registered with Fabric; before Fabric.with (e.g. in a plain unit test) a local one. */
    public static Crashlytics getInstance() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit != null) return kit;
        synchronized (Crashlytics.class) {
            if (fallback == null) fallback = new Crashlytics();
            return fallback;
        }
    }
}
