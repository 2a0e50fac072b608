// Stand-in for com.google.android.gms.analytics.ExceptionParser (play-services-analytics, not served).
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable t);
}
