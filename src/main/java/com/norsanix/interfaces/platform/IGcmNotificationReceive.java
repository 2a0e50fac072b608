/*
 * Event contract exposing a single Android Intent as its message.
 */
package com.norsanix.interfaces.platform;

import android.content.Intent;

public interface IGcmNotificationReceive {
	Intent getMessage();
}
