// Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics, not served):
// keeps every hit in memory with the screen name set at the time; nothing is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final GoogleAnalytics analytics;
    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private String screenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        if (analytics.getAppOptOut()) return;
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) hit.put("&cd", screenName);
        hits.add(hit);
    }

    public void setScreenName(String screenName) { this.screenName = screenName; }

    public void setSessionTimeout(long seconds) { }

    public void enableExceptionReporting(boolean enable) { }

    public void enableAutoActivityTracking(boolean enable) { }

    /** The hits recorded so far (stand-in only). */
    public List<Map<String, String>> getHits() { return new ArrayList<>(hits); }
}
