/*
 * Event contract exposing a list of Android Intents as its messages.
 */
package com.norsanix.interfaces.platform;

import android.content.Intent;

import java.util.List;

public interface IGcmNotificationsReceive {
	List<Intent> getMessages();
}
