/*
 * Declares an empty class; only its type distinguishes its instances.
 */
package com.norsanix.android.ui.session;

public class SessionNotifyHistoryFetch {
}
