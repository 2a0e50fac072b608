/*
 * Mutable holder for app-wide settings: feature flags, update and upgrade state, a message, a
 * support email, two help-video strings and a nested RtcConfig. Each getter and setter passes its
 * value through with no checks, so the reference fields may be null while the booleans default to
 * false. equals and hashCode both cover all twelve fields, and they hand the nested config to
 * RtcConfig's own equals and hashCode.
 */
package com.norsanix.interfaces.business.authentication.events;

public class AppConfig {

	private boolean sessionEnabled;
	private boolean updateAvailable;
	private boolean forceUpgrade;
	private boolean verifyContact;
	private boolean enableAskDoubt;
	private boolean enableCmds;
	private String message;
	private boolean feedbackPending;
	private String supportEmail;
	/**
	 * Nested config; it stays null unless set, and in equals a null here matches only another
	 * null.
	 */
	private RtcConfig rtcConfig;
	private String cmdsTeacherHelpVideo;
	private String cmdsStudentHelpVideo;

	/**
	 * Explicit no-argument constructor; every boolean starts false and every reference starts
	 * null.
	 */
	public AppConfig() {
	}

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

	public boolean isFeedbackPending() {
		return feedbackPending;
	}

	public void setFeedbackPending(boolean feedbackPending) {
		this.feedbackPending = feedbackPending;
	}

	public String getSupportEmail() {
		return supportEmail;
	}

	public void setSupportEmail(String supportEmail) {
		this.supportEmail = supportEmail;
	}

	public boolean isVerifyContact() {
		return verifyContact;
	}

	public void setVerifyContact(boolean verifyContact) {
		this.verifyContact = verifyContact;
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

	/**
	 * Some labels differ from the field names, for example mIsSessionEnabled for sessionEnabled
	 * and mMessage for message, so search logs by these labels; strings are quoted, null prints as
	 * null, and rtcConfig prints through RtcConfig.toString.
	 */
	@Override
	public String toString() {
		return "AppConfig{" +
				"mIsSessionEnabled=" + sessionEnabled +
				", mUpdateAvailable=" + updateAvailable +
				", mForceUpgrade=" + forceUpgrade +
				", verifyContact=" + verifyContact +
				", enableAskDoubt=" + enableAskDoubt +
				", enableCmds=" + enableCmds +
				", mMessage='" + message + '\'' +
				", mFeedbackPending=" + feedbackPending +
				", supportEmail='" + supportEmail + '\'' +
				", rtcConfig=" + rtcConfig +
				", cmdsTeacherHelpVideo='" + cmdsTeacherHelpVideo + '\'' +
				", cmdsStudentHelpVideo='" + cmdsStudentHelpVideo + '\'' +
				'}';
	}

	/**
	 * Uses instanceof, so an instance of a subclass can compare equal to an AppConfig.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof AppConfig))
			return false;
		AppConfig appConfig = (AppConfig) o;
		// Booleans compare with ==; each reference comparison is null-safe, where two nulls match
		// and one null does not. Direct field reads and getters are mixed, but these getters only
		// return the field, so both forms compare the same values.
		return sessionEnabled == appConfig.sessionEnabled && updateAvailable == appConfig.updateAvailable
				&& forceUpgrade == appConfig.forceUpgrade && isVerifyContact() == appConfig.isVerifyContact()
				&& isEnableAskDoubt() == appConfig.isEnableAskDoubt() && isEnableCmds() == appConfig.isEnableCmds()
				&& feedbackPending == appConfig.feedbackPending
				&& (message != null ? message.equals(appConfig.message) : appConfig.message == null)
				&& (getSupportEmail() != null ? getSupportEmail().equals(appConfig.getSupportEmail())
						: appConfig.getSupportEmail() == null)
				&& (getCmdsStudentHelpVideo() != null ? getCmdsStudentHelpVideo().equals(appConfig.getCmdsStudentHelpVideo())
				: appConfig.getCmdsStudentHelpVideo() == null)
				&& (getCmdsTeacherHelpVideo() != null ? getCmdsTeacherHelpVideo().equals(appConfig.getCmdsTeacherHelpVideo())
						: appConfig.getCmdsTeacherHelpVideo() == null) &&
				(getRtcConfig() != null ? getRtcConfig().equals(appConfig.getRtcConfig())
						: appConfig.getRtcConfig() == null);
	}

	/**
	 * Folds the same twelve fields as equals with the multiply-by-31 scheme, counting booleans as
	 * 1 or 0 and null references as 0, so equal objects hash equally. Example: with only
	 * enableCmds true and everything else false or null, result stays 0 until enableCmds adds 1,
	 * and six more multiplications by 31 give 887503681.
	 */
	@Override
	public int hashCode() {
		int result = (sessionEnabled ? 1 : 0);
		result = 31 * result + (updateAvailable ? 1 : 0);
		result = 31 * result + (forceUpgrade ? 1 : 0);
		result = 31 * result + (isVerifyContact() ? 1 : 0);
		result = 31 * result + (isEnableAskDoubt() ? 1 : 0);
		result = 31 * result + (isEnableCmds() ? 1 : 0);
		result = 31 * result + (message != null ? message.hashCode() : 0);
		result = 31 * result + (feedbackPending ? 1 : 0);
		result = 31 * result + (getSupportEmail() != null ? getSupportEmail().hashCode() : 0);
		result = 31 * result + (getCmdsStudentHelpVideo() != null ? getCmdsStudentHelpVideo().hashCode() : 0);
		result = 31 * result + (getCmdsTeacherHelpVideo() != null ? getCmdsTeacherHelpVideo().hashCode() : 0);
		result = 31 * result + (getRtcConfig() != null ?
				getRtcConfig().hashCode() : 0);
		return result;
	}
}
