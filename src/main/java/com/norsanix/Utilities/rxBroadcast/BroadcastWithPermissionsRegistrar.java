/*
 * Registers receivers context-wide, but only for senders holding the given permission, with
 * delivery on the given handler's thread.
 */
package com.norsanix.Utilities.rxBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

class BroadcastWithPermissionsRegistrar implements BroadcastRegistrarStrategy {

    private final Context context;
    private final IntentFilter filter;
    private final String permission;
    private final Handler handler;

    BroadcastWithPermissionsRegistrar(Context context, IntentFilter filter, String permission, Handler handler) {
        // Unlike the plain registrar, stores the context exactly as passed, so that context must
        // outlive every registered receiver.
        this.context = context;
        this.filter = filter;
        this.permission = permission;
        this.handler = handler;
    }

    @Override
    public void register(BroadcastReceiver receiver) {
        // A null handler lets Android run onReceive on the main thread.
        context.registerReceiver(receiver, filter, permission, handler);
    }

    @Override
    public void unregister(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

}
