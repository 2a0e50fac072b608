/*
 * Sorts the device's active network into a coarse ConnectionType: Wi-Fi, a mobile bucket chosen
 * from the radio subtype, unknown, or not connected. There is one static method and no state, and
 * each call asks the system ConnectivityManager afresh.
 */
package com.norsanix.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectivityUtils {
	public static enum ConnectionType {
		NOT_CONNECTED, WIFI, M2G, M3G, M4G, UNKNOWN
	}
	/**
	 * Only Wi-Fi and mobile get a specific class. Other transport types, and any mobile subtype
	 * not listed below, give UNKNOWN.
	 */
	public static ConnectionType getNetworkClass(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which is why the null check
		// comes before isConnected.
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		ConnectionType connType;
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				connType = ConnectionType.WIFI;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				// The subtype picks the bucket. For example, NETWORK_TYPE_HSPAP gives M3G,
				// NETWORK_TYPE_LTE gives M4G, and a newer subtype absent from these cases falls to
				// the default.
				switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_GPRS:
					connType = ConnectionType.M2G;
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
					connType = ConnectionType.M3G;
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					connType = ConnectionType.M4G;
					break;
				default:
					connType = ConnectionType.UNKNOWN;
					break;
				}
			} else {
				connType = ConnectionType.UNKNOWN;
			}
		} else {
			connType = ConnectionType.NOT_CONNECTED;
		}
		return connType;
	}
}
