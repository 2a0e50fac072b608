/*
 * Gson-mapped settings for a real-time communication client: client type, ICE and TURN server
 * strings, TURN credentials and a tenant name. Every field has an initializer, and the implicit
 * no-argument constructor lets Gson create instances that run them, so keys absent from the JSON
 * keep these defaults. equals and hashCode both cover all six fields.
 */
package com.norsanix.interfaces.business.authentication.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norsanix.Utilities.AppConstants;

public class RtcConfig {
	@Expose
	@SerializedName(value = "rtc_client_type")
	private String rtcClientType = AppConstants.AppConfigConstants.DEFAULT_RTC_CLIENT_TYPE;
	@Expose
	@SerializedName(value = "rtc_ice_server")
	private String rtcIceServer = "stun:stun.l.google.com:19302";
	@Expose
	@SerializedName(value = "rtc_turn_server")
	private String rtcTurnServer = "turn:203.0.113.10:3478";
	@Expose
	@SerializedName(value = "rtc_turn_server_user_name")
	private String rtcTurnServerUserName = "YOUR_TURN_USER_NAME";
	@Expose
	@SerializedName(value = "rtc_turn_server_password")
	private String rtcTurnServerPassword = "YOUR_TURN_PASSWORD";
	@Expose
	@SerializedName(value = "cybevik_tenant_name")
	private String cybevikTenantName = "tenant.cybevik.example";

	public String getRtcClientType() {
		return rtcClientType;
	}

	public void setRtcClientType(String rtcClientType) {
		this.rtcClientType = rtcClientType;
	}

	public String getRtcIceServer() {
		return rtcIceServer;
	}

	public void setRtcIceServer(String rtcIceServer) {
		this.rtcIceServer = rtcIceServer;
	}

	public String getRtcTurnServer() {
		return rtcTurnServer;
	}

	public void setRtcTurnServer(String rtcTurnServer) {
		this.rtcTurnServer = rtcTurnServer;
	}

	public String getRtcTurnServerUserName() {
		return rtcTurnServerUserName;
	}

	public void setRtcTurnServerUserName(String rtcTurnServerUserName) {
		this.rtcTurnServerUserName = rtcTurnServerUserName;
	}

	public String getRtcTurnServerPassword() {
		return rtcTurnServerPassword;
	}

	public void setRtcTurnServerPassword(String rtcTurnServerPassword) {
		this.rtcTurnServerPassword = rtcTurnServerPassword;
	}

	public String getCybevikTenantName() {
		return cybevikTenantName;
	}

	public void setCybevikTenantName(String cybevikTenantName) {
		this.cybevikTenantName = cybevikTenantName;
	}

	/**
	 * Uses getClass, so unlike AppConfig.equals an instance of a subclass never equals an
	 * RtcConfig; true needs all six strings to match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RtcConfig rtcConfig = (RtcConfig) o;

		if (rtcClientType.equals(rtcConfig.rtcClientType) && rtcIceServer.equals(rtcConfig.rtcIceServer) &&
				rtcTurnServer.equals(rtcConfig.rtcTurnServer) && rtcTurnServerUserName.equals(rtcConfig.
				rtcTurnServerUserName) && rtcTurnServerPassword.equals(rtcConfig.rtcTurnServerPassword) &&
				cybevikTenantName.equals(rtcConfig.cybevikTenantName)) {
			return true;
		}
		return false;
	}

	/**
	 * Combines the six fields in the same order as equals with the multiply-by-31 scheme, so equal
	 * configs hash equally.
	 */
	@Override
	public int hashCode() {
		int result = rtcClientType.hashCode();
		result = 31 * result + rtcIceServer.hashCode();
		result = 31 * result + rtcTurnServer.hashCode();
		result = 31 * result + rtcTurnServerUserName.hashCode();
		result = 31 * result + rtcTurnServerPassword.hashCode();
		result = 31 * result + cybevikTenantName.hashCode();
		return result;
	}


	/**
	 * Prints all six values, each in quotes.
	 */
	@Override
	public String toString() {
		return "RtcConfig{" +
				"rtcClientType='" + rtcClientType + '\'' +
				", rtcIceServer='" + rtcIceServer + '\'' +
				", rtcTurnServer='" + rtcTurnServer + '\'' +
				", rtcTurnServerUserName='" + rtcTurnServerUserName + '\'' +
				", rtcTurnServerPassword='" + rtcTurnServerPassword + '\'' +
				", cybevikTenantName='" + cybevikTenantName + '\'' +
				'}';
	}
}
