/*
 * Holds a GCM registration id, a user id and two app version numbers, all set only by the
 * constructor. There are no setters, so an instance keeps these values, and userId is a boxed Long
 * that may be null.
 */
package com.norsanix.interfaces.business.authentication.events;

public class GcmPreference {
    private String gcmRegId;
    private Long userId;
    private int appVersion, whatsNewAppVersion;

    public GcmPreference(String gcmRegId, Long userId, final int appVersion, final int whatsNewAppVersion) {
        this.gcmRegId = gcmRegId;
        this.userId = userId;
        this.appVersion = appVersion;
        this.whatsNewAppVersion = whatsNewAppVersion;
    }

    public Long getUserId() {
        return userId;
    }

    public String getGcmRegId() {
        return gcmRegId;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public int getWhatsNewAppVersion() {
        return whatsNewAppVersion;
    }
}
