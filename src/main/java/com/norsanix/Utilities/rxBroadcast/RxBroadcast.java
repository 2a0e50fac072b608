package com.norsanix.Utilities.rxBroadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import rx.Observable;

/**
 * Factory class for creating an Observable who emits intents as broadcasts receives onto the given {@link Context}.
 */
public class RxBroadcast {

    /**
     * Throws, rather than staying empty, so even a reflective call cannot make an instance.
     */
    private RxBroadcast() {
        throw new AssertionError("No instances");
    }

    /**
     * Create a {@link Observable} who emits received messages by broadcaster.
     *
     * @param context {@link Context} used to receives the given {@link IntentFilter} intents.
     * @param filter  {@link IntentFilter} used to retrieve actions.
     * @return {@code Observable<Intent>} wrapper for broadcast intents.
     */
    public static Observable<Intent> fromBroadcast(Context context, IntentFilter filter) {
        // Nothing is registered yet. Each subscriber registers its own receiver on subscribe and
        // unregisters it on unsubscribe, and the stream only ends by unsubscribing.
        BroadcastRegistrar registrar = new BroadcastRegistrar(context, filter);
        return Observable.create(new BroadcastProvider(registrar));
    }

    /**
     * Create a {@link Observable} who emits received messages by broadcaster.
     * It checks necessary permissions for the broadcaster
     *
     * @param context {@link Context} used to receives the given {@link IntentFilter} intents.
     * @param filter  {@link IntentFilter} used to retrieve actions.
     * @param permission    restrict this broadcast only to code that has the right permission
     * @param scheduler {@link Handler} A handler identifying the thread that will receive the Intent
     * @return {@code Observable<Intent>} wrapper for broadcast intents.
     */
    public static Observable<Intent> fromBroadcast(Context context, IntentFilter filter, String permission, Handler scheduler) {
        // This registrar keeps the context as passed rather than its application context. Null
        // permission or handler carry the platform meanings: no sender check and main-thread
        // delivery.
        BroadcastWithPermissionsRegistrar registrar = new BroadcastWithPermissionsRegistrar(context, filter, permission, scheduler);
        return Observable.create(new BroadcastProvider(registrar));
    }

    /**
     * Create a {@link Observable} who emits received messages by appllication local broadcaster.
     *
     * @param context {@link Context} used to receives the given {@link IntentFilter} intents.
     * @param filter  {@link IntentFilter} used to retrieve actions.
     * @return {@code Observable<Intent>} wrapper for broadcast intents.
     */
    public static Observable<Intent> fromLocalBroadcast(Context context, IntentFilter filter) {
        // The local manager is looked up now, when the Observable is built, not on each subscribe.
        LocalBroadcastRegistrar registrar = new LocalBroadcastRegistrar(filter, LocalBroadcastManager.getInstance(context));
        return Observable.create(new BroadcastProvider(registrar));
    }

}
