package com.norsanix.android.ui.chat;

/**
 * Reports chat counters (messages sent/received) to analytics.
 */
public interface IChatAnalyticsEventCallBack {
    void trackEvent(int value, String action, String label);
}
