/*
 * Register and unregister pair that providers call on subscribe and unsubscribe.
 */
package com.norsanix.Utilities.rxBroadcast;

import android.content.BroadcastReceiver;

interface BroadcastRegistrarStrategy {
    void register(BroadcastReceiver receiver);

    void unregister(BroadcastReceiver receiver);
}
