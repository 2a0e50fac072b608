/*
 * Rx source that delivers at most one broadcast intent: each subscription gets its own receiver,
 * registered through the supplied registrar, which emits the first intent and then completes.
 * Unsubscribing runs the action that unregisters that receiver.
 */
package com.norsanix.Utilities.rxBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

class SingleBroadcastProvider implements Observable.OnSubscribe {

    private final BroadcastRegistrarStrategy registrar;

    SingleBroadcastProvider(BroadcastRegistrarStrategy registrar) {
        this.registrar = registrar;
    }

    @Override
    public void call(Object o) {

        Subscriber<? super Intent> subscriber = (Subscriber<? super Intent>)o;

        // Held in a local rather than a field, so concurrent subscriptions never overwrite each
        // other's receiver.
        final BroadcastReceiver receiver = createReceiver(subscriber);
        registrar.register(receiver);

        subscriber.add(createUnregisterSubscription(receiver));


    }

    private Subscription createUnregisterSubscription(final BroadcastReceiver receiver) {
        return Subscriptions.create(new Action0() {
            @Override
            public void call() {
                registrar.unregister(receiver);

            }
        });
    }

    private BroadcastReceiver createReceiver(final Subscriber<? super Intent> subscriber) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(intent);
                    // Completing right after the first intent ends the stream; on the standard
                    // subscribe path the subscriber is then unsubscribed, which triggers the
                    // unregister action added in call, and the guard above skips any further
                    // intent.
                    subscriber.onCompleted();

                }
            }
        };
    }

}
