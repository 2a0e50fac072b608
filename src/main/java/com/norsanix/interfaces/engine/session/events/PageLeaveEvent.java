/*
 * Event contract exposing only the device id that goes with a page leave.
 */
package com.norsanix.interfaces.engine.session.events;

public interface PageLeaveEvent {
	public String getDeviceId();
}
