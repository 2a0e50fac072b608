/*
 * Turns Android broadcasts into an Rx stream: each subscription builds a receiver that forwards
 * intents to that subscriber, registers it through the supplied registrar, and attaches an action
 * that unregisters it on unsubscribe. The registrar decides which broadcast source is used.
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

class BroadcastProvider implements Observable.OnSubscribe {

    private final BroadcastRegistrarStrategy registrar;

    /**
     * Shared across subscriptions and overwritten by each call, so it only ever holds the most
     * recently created receiver.
     */
    private BroadcastReceiver receiver;

    BroadcastProvider(BroadcastRegistrarStrategy registrar) {
        this.registrar = registrar;
    }

    @Override
    public void call(Object o) {

        Subscriber<? super Intent> subscriber = (Subscriber<? super Intent>)o;

        receiver = createReceiver(subscriber);
        registrar.register(receiver);

        subscriber.add(createUnregisterSubscription());

    }

    private Subscription createUnregisterSubscription() {
        // Captured in a local so unsubscribing removes the receiver of this subscription, even if
        // a later subscription has replaced the field.
        final BroadcastReceiver registered = receiver;
        return Subscriptions.create(new Action0() {
            @Override
            public void call() {
                registrar.unregister(registered);
            }
        });
    }

    private BroadcastReceiver createReceiver(final Subscriber<? super Intent> subscriber) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Drops intents that arrive after unsubscribe but before the unregister has taken
                // effect.
                if (!subscriber.isUnsubscribed()) subscriber.onNext(intent);
            }
        };
    }

}
