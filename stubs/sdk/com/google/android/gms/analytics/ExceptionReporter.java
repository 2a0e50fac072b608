// Stand-in for com.google.android.gms.analytics.ExceptionReporter (play-services-analytics, not
// served): records an uncaught exception as a fatal exception hit, then hands it to the previous
// handler.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler previous;
    private ExceptionParser parser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.tracker = tracker;
        this.previous = originalHandler;
        this.parser = new StandardExceptionParser(context, new ArrayList<String>());
    }

    public void setExceptionParser(ExceptionParser parser) { this.parser = parser; }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        String description = parser.getDescription(thread != null ? thread.getName() : null, t);
        // The hit only goes to the tracker here; the library's reporter, after sending it, also
        // has GoogleAnalytics dispatch its local hits.
        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(true).build());
        if (previous != null) previous.uncaughtException(thread, t);
    }
}
