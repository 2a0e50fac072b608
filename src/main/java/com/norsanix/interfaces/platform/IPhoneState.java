/*
 * Reports, as a boolean, whether the device is currently on a phone call.
 */
package com.norsanix.interfaces.platform;

public interface IPhoneState {
	boolean isOnPhoneCall();
}
