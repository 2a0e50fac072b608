/*
 * Registers receivers with the in-process local broadcast manager, so only intents sent through
 * that same manager reach them.
 */
package com.norsanix.Utilities.rxBroadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

class LocalBroadcastRegistrar implements BroadcastRegistrarStrategy {

    private final IntentFilter filter;
    private final LocalBroadcastManager localBroadcastManager;

    /**
     * Receives the manager ready-made; the factories obtain it with
     * LocalBroadcastManager.getInstance.
     */
    LocalBroadcastRegistrar(IntentFilter filter, LocalBroadcastManager localBroadcastManager) {
        this.filter = filter;
        this.localBroadcastManager = localBroadcastManager;
    }

    @Override
    public void register(BroadcastReceiver receiver) {
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void unregister(BroadcastReceiver receiver) {
        localBroadcastManager.unregisterReceiver(receiver);
    }
}
