/*
 * Source of the device UUID that AuthenticationManager sends with each GCM user add or remove
 * call.
 */
package com.norsanix.interfaces.platform;

public interface IDeviceUuidFactory {
	String getDeviceUuid();
}
