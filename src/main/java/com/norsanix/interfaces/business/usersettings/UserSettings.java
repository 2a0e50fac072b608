/*
 * Holds three on/off user preferences with value semantics: equals and hashCode both use all three
 * flags, so instances with the same settings behave as the same key in hash maps and sets.
 */
package com.norsanix.interfaces.business.usersettings;

public class UserSettings {
    private boolean notificationEnabled;
    private boolean sendCrashReportAllowed;
    private boolean autoDownloadEnabled;
    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }
    public void setIsNotificationEnabled(boolean isNotificationEnabled) {
        this.notificationEnabled = isNotificationEnabled;
    }
    public boolean isSendCrashReportAllowed() {
        return sendCrashReportAllowed;
    }
    public void setIsSendCrashReportAllowed(boolean isSendCrashReportAllowed) {
        this.sendCrashReportAllowed = isSendCrashReportAllowed;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if(o==null){
            return false;
        }
        // Equal only to another UserSettings whose auto-download, notification and crash-report
        // flags all match; for a null or other-type argument it returns false before any cast
        // runs.
        return (o instanceof UserSettings) && autoDownloadEnabled == ((UserSettings) o).isAutoDownloadEnabled()
                && notificationEnabled == ((UserSettings) o).isNotificationEnabled()
                && sendCrashReportAllowed==((UserSettings)o).isSendCrashReportAllowed();
    }
    @Override
    public int hashCode() {
        // Packs the flags into bits 4, 2 and 1, giving one of eight values from 0 to 7; e.g.
        // notifications and crash reports on with auto-download off gives 2|1 = 3.
        return (autoDownloadEnabled ? 4 : 0) | (notificationEnabled ? 2 : 0) | (sendCrashReportAllowed ? 1 : 0);
    }
    public boolean isAutoDownloadEnabled() {
        return autoDownloadEnabled;
    }
    public void setAutoDownloadEnabled(boolean autoDownloadEnabled) {
        this.autoDownloadEnabled = autoDownloadEnabled;
    }
}
