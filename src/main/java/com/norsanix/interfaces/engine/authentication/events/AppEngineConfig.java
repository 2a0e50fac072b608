/*
 * Mutable holder of app-wide settings: an RtcConfig, feature and upgrade flags, a message, a
 * support email and two help-video strings. Each field has its own getter and setter with no
 * validation or cross-field rules, so flags read false and strings and rtcConfig read null until
 * set.
 */
package com.norsanix.interfaces.engine.authentication.events;

import com.norsanix.interfaces.business.authentication.events.RtcConfig;

public class AppEngineConfig {

    /**
     * Not created here; it stays null until setRtcConfig is called, so readers must check for
     * null.
     */
    private RtcConfig rtcConfig;

    private boolean sessionEnabled;
    private boolean updateAvailable;
    /**
     * Independent of updateAvailable; nothing here forces one to be true when the other is.
     */
    private boolean forceUpgrade;
    private String message;
    private boolean feedBackPending;
    private String supportEmail;
    /**
     * Read through getVerifiedContactEnabled rather than an is-prefixed getter, so code looking
     * for isVerifyContactEnabled will not find it.
     */
    private boolean verifyContactEnabled;
    private boolean enableAskDoubt;
    private boolean enableCmds;
    /**
     * This and cmdsStudentHelpVideo are plain strings with no format checks, null until their
     * setters run.
     */
    private String cmdsTeacherHelpVideo;
    private String cmdsStudentHelpVideo;

    /**
     * Returns the stored reference itself, so changes made through it show up in this config.
     */
    public RtcConfig getRtcConfig() {
        return rtcConfig;
    }

    public void setRtcConfig(RtcConfig rtcConfig) {
        this.rtcConfig = rtcConfig;
    }
    public boolean isSessionEnabled() {
        return sessionEnabled;
    }

    public void setSessionEnabled(boolean sessionEnabled) {
        this.sessionEnabled = sessionEnabled;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public boolean isFeedBackPending() {
        return feedBackPending;
    }

    public void setFeedBackPending(boolean feedBackPending) {
        this.feedBackPending = feedBackPending;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public void setVerifyContactEnabled(boolean verifyContactEnabled) {
        this.verifyContactEnabled = verifyContactEnabled;
    }

    public boolean getVerifiedContactEnabled() {
        return verifyContactEnabled;
    }

    public boolean isEnableAskDoubt() {
        return enableAskDoubt;
    }

    public void setEnableAskDoubt(boolean enableAskDoubt) {
        this.enableAskDoubt = enableAskDoubt;
    }

    public boolean isEnableCmds() {
        return enableCmds;
    }

    public void setEnableCmds(boolean enableCmds) {
        this.enableCmds = enableCmds;
    }

    public String getCmdsTeacherHelpVideo() {
        return cmdsTeacherHelpVideo;
    }

    public void setCmdsTeacherHelpVideo(String cmdsTeacherHelpVideo) {
        this.cmdsTeacherHelpVideo = cmdsTeacherHelpVideo;
    }

    public String getCmdsStudentHelpVideo() {
        return cmdsStudentHelpVideo;
    }

    public void setCmdsStudentHelpVideo(String cmdsStudentHelpVideo) {
        this.cmdsStudentHelpVideo = cmdsStudentHelpVideo;
    }


}
