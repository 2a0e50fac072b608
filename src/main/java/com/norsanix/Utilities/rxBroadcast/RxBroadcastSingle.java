package com.norsanix.Utilities.rxBroadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import rx.Observable;

/**
 * Factory class for creating an Observable who emits intents as broadcasts receives onto the given {@link Context}
 * After the first received intent it completes
 */
public class RxBroadcastSingle {

    /**
     * Throws, rather than staying empty, so even a reflective call cannot make an instance.
     */
    private RxBroadcastSingle() {
        throw new AssertionError("No instances");
    }

    /**
     * Create a {@link Observable} who emits received messages by broadcaster and unregister after one messages
     *
     * @param context {@link Context} used to receives the given {@link IntentFilter} intents.
     * @param filter  {@link IntentFilter} used to retrieve actions.
     * @return {@code Observable<Intent>} wrapper for broadcast intents.
     */
    public static Observable<Intent> fromBroadcast(Context context, IntentFilter filter) {
        // At most one intent reaches each subscriber. After it comes onCompleted, and ending the
        // subscription runs the unregister action.
        BroadcastRegistrar registrar = new BroadcastRegistrar(context, filter);
        return Observable.create(new SingleBroadcastProvider(registrar));
    }

    /**
     * Create a {@link Observable} who emits received messages by broadcaster and unregister after one messages
     * It checks necessary permissions for the broadcaster
     *
     * @param context {@link Context} used to receives the given {@link IntentFilter} intents.
     * @param filter  {@link IntentFilter} used to retrieve actions.
     * @param permission    restrict this broadcast only to code that has the right permission
     * @param scheduler {@link Handler} A handler identifying the thread that will receive the Intent
     * @return {@code Observable<Intent>} wrapper for broadcast intents.
     */
    public static Observable<Intent> fromBroadcast(Context context, IntentFilter filter, String permission, Handler scheduler) {
        // Same single-intent behaviour, with the permission and handler rules of
        // BroadcastWithPermissionsRegistrar. The context is kept as passed.
        BroadcastWithPermissionsRegistrar registrar = new BroadcastWithPermissionsRegistrar(context, filter, permission, scheduler);
        return Observable.create(new SingleBroadcastProvider(registrar));
    }

    /**
     * Create a {@link Observable} who emits received messages by appllication local broadcaster and unregister after one messages
     *
     * @param context {@link Context} used to receives the given {@link IntentFilter} intents.
     * @param filter  {@link IntentFilter} used to retrieve actions.
     * @return {@code Observable<Intent>} wrapper for broadcast intents.
     */
    public static Observable<Intent> fromLocalBroadcast(Context context, IntentFilter filter) {
        // The local manager is looked up when the Observable is built. Only intents sent through
        // that manager can end the stream.
        LocalBroadcastRegistrar registrar = new LocalBroadcastRegistrar(filter, LocalBroadcastManager.getInstance(context));
        return Observable.create(new SingleBroadcastProvider(registrar));
    }

}
