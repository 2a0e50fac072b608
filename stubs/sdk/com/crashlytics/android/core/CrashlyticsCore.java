// Stand-in for com.crashlytics.android.core.CrashlyticsCore (Crashlytics, not served): log lines and
// logged exceptions go to android.util.Log, the user fields are kept; nothing is sent.
package com.crashlytics.android.core;

public class CrashlyticsCore {
    private static final String TAG = "CrashlyticsCore";
    private volatile String userIdentifier;
    private volatile String userEmail;
    private volatile String userName;

    public void log(int priority, String tag, String msg) {
        android.util.Log.println(priority, tag, msg == null ? "null" : msg);
    }

    public void logException(Throwable throwable) {
        if (throwable == null) return;
        android.util.Log.w(TAG, "logException (user " + userIdentifier + ")", throwable);
    }

    public void setUserIdentifier(String identifier) { this.userIdentifier = identifier; }

    public void setUserEmail(String email) { this.userEmail = email; }

    public void setUserName(String name) { this.userName = name; }
}
