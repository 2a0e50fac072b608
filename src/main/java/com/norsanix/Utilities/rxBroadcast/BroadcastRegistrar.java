/*
 * Registers and unregisters receivers on the regular context-wide broadcast channel, using one
 * fixed filter for every receiver.
 */
package com.norsanix.Utilities.rxBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

class BroadcastRegistrar implements BroadcastRegistrarStrategy {

    private final Context context;
    private final IntentFilter filter;

    BroadcastRegistrar(Context context, IntentFilter filter) {
        // Keeps the application context rather than the one passed in, so a registration never
        // holds a shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
        this.filter = filter;
    }

    @Override
    public void register(BroadcastReceiver receiver) {
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void unregister(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
