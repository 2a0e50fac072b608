/*
 * Builds Retrofit call adapters that turn a Call into an RxJava 1 Completable, which reports only
 * success or failure and drops the body. Each subscription clones the call and executes it
 * synchronously. A 2xx response completes; any other status signals an HttpException that wraps
 * the response, and transport errors pass through as they are. When a scheduler is given,
 * subscribeOn moves that blocking execute onto it; otherwise it runs on the subscribing thread.
 */
package com.norsanix.android.engine.rest;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Completable;
import rx.Scheduler;
import rx.Subscription;
import rx.exceptions.Exceptions;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class CustomCompletableHelper {

    static CallAdapter<Completable> createAdapter(Scheduler scheduler) {
        return new CompletableCallAdapter(scheduler);
    }

    static class CompletableCallAdapter implements CallAdapter<Completable> {

        private final Scheduler scheduler;

        @Override
        public <R> Completable adapt(Call<R> call) {
            return toCompletable(call);
        }

        CompletableCallAdapter(Scheduler scheduler) {
            this.scheduler = scheduler;
        }

        @Override
        public Type responseType() {
            // A Void response type tells Retrofit that no body conversion is needed.
            return Void.class;
        }

        public <R> Completable toCompletable(Call<R> call) {
            Completable completable = Completable.create(new CompletableCallOnSubscribe(call));

            if (scheduler != null) {
                return completable.subscribeOn(scheduler);
            }

            return completable;
        }
    }

    private static final class CompletableCallOnSubscribe<T> implements Completable.CompletableOnSubscribe {

        private final Call<T> retrofitCall;

        CompletableCallOnSubscribe(Call<T> retrofitCall) {
            this.retrofitCall = retrofitCall;
        }

        public void emit(final Completable.CompletableSubscriber subscriber) {
            // Since Call is a one-shot type, clone it for each new subscriber.
            final Call<T> callCopy = retrofitCall.clone();

            // Cancel the call when the subscriber unsubscribes.
            Subscription subscription = Subscriptions.create(new Action0() {
                @Override
                public void call() {
                    callCopy.cancel();
                }
            });
            // Handing over the subscription before the blocking execute means an unsubscribe
            // during the request cancels the cloned call.
            subscriber.onSubscribe(subscription);

            try {
                Response<T> response = callCopy.execute();
                // Once unsubscribed, no terminal event is sent, so a cancelled call ends silently.
                if (!subscription.isUnsubscribed()) {
                    if (response.isSuccessful()) {
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new HttpException(response));
                    }
                }
            } catch (Throwable t) {
                // Errors that RxJava classes as fatal are rethrown instead of being delivered to
                // the subscriber.
                Exceptions.throwIfFatal(t);
                if (!subscription.isUnsubscribed()) {
                    subscriber.onError(t);
                }
            }
        }

        @Override
        public void call(Completable.CompletableSubscriber subscriber) {
            // Completable.create invokes this once per subscriber; the work is in emit.
            emit(subscriber);
        }
    }

}
