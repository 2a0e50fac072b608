/*
 * Base for Google Analytics event trackers. Subclasses supply the category and the Tracker, and
 * the helpers here build and send event hits with them.
 */
package com.norsanix.android.reporting;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

public abstract class BaseGoogleAnalyticsTracker {
    public HitBuilders.EventBuilder createEventBuilder() {
        // Every hit carries the build time as Date.toString() in custom dimension 2, plus the
        // subclass category.
        return new HitBuilders.EventBuilder().setCustomDimension(2, new Date().toString())
                .setCategory(getCategory());
    }

    public void sendEvent(String action, String label) {
        getTracker().send(createEventBuilder().setAction(action).setLabel(label).build());
    }

    public void sendEvent(final String eventName) {
        // A single name is used as both the action and the label.
        sendEvent(eventName, eventName);
    }

    public abstract String getCategory();
    public abstract Tracker getTracker();
}
