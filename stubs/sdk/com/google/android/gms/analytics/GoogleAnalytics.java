// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics, not served):
// hands out in-memory Trackers; nothing is sent.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) { return new Tracker(this, trackingId); }

    /**
     * The flag is ignored here; in the library a dry run keeps hits from being sent.
     */
    public void setDryRun(boolean dryRun) { }

    public boolean getAppOptOut() { return appOptOut; }

    public void setAppOptOut(boolean optOut) { this.appOptOut = optOut; }

    public void reportActivityStart(Activity activity) { }

    public void reportActivityStop(Activity activity) { }
}
