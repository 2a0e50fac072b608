/*
 * A Retrofit CallAdapter.Factory for RxJava 1 that serves Observable, Single and Completable
 * return types and tracks auth-token changes. get sorts each declared return type: Completable
 * goes to CustomCompletableHelper, Observable<Result<Foo>> to ResultCallAdapter, other
 * Observable<Foo> types to SimpleCallAdapter, and Single<Foo> reuses the Observable adapter
 * wrapped by CustomSingleHelper. Every adapter gets the factory's scheduler, and the
 * Observable-based ones also get its token. On subscribe, an Observable adapter clones the Call
 * and lets RequestArbiter execute it synchronously on the first nonzero request. A response
 * treated as successful posts a token-refresh event when its X-Ved-Token header differs from the
 * stored token.
 */
package com.norsanix.android.engine.rest;

import android.text.TextUtils;

import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.interfaces.engine.notification.ILogoutRequestEngine;
import com.norsanix.interfaces.engine.rest.events.ITokenRefreshEvent;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import rx.Producer;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.exceptions.Exceptions;
import rx.functions.Func1;

public class CustomRxJavaCallAdapterFactory extends CallAdapter.Factory {
    /**
     * Returns an instance which creates synchronous observables that do not operate on any scheduler
     * by default.
     */
    public static CustomRxJavaCallAdapterFactory create(String authToken) {
        // The token given here becomes the fixed baseline for X-Ved-Token comparisons by every
        // adapter this factory creates.
        return new CustomRxJavaCallAdapterFactory(null, authToken);
    }

    private final Scheduler scheduler;
    /**
     * Final, so a factory built with an old token keeps comparing against it and reports each
     * newer header as a refresh.
     */
    private final String token;

    private CustomRxJavaCallAdapterFactory(Scheduler scheduler, String authToken) {
        this.scheduler = scheduler;
        this.token = authToken;
    }

    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Class<?> rawType = getRawType(returnType);
        String canonicalName = rawType.getCanonicalName();
        boolean isSingle = "rx.Single".equals(canonicalName);
        boolean isCompletable = "rx.Completable".equals(canonicalName);
        // Example: Observable<User> passes on. List<User> returns null, which tells Retrofit to
        // try its next factory.
        if (rawType != Observable.class && !isSingle && !isCompletable) {
            return null;
        }
        // A raw Observable or Single fails here, when the adapter is created; a raw Completable is
        // accepted because it carries no type argument.
        if (!isCompletable && !(returnType instanceof ParameterizedType)) {
            String name = isSingle ? "Single" : "Observable";
            throw new IllegalStateException(name + " return type must be parameterized"
                    + " as " + name + "<Foo> or " + name + "<? extends Foo>");
        }

        if (isCompletable) {
            // Add Completable adapter
            return CustomCompletableHelper.createAdapter(scheduler);
        }

        CallAdapter<Observable<?>> callAdapter = createCallAdapter(returnType, scheduler);
        if (isSingle) {
            // Add Single transformer
            return CustomSingleHelper.toSingleAdapter(callAdapter);
        }
        return callAdapter;
    }

    private CallAdapter<Observable<?>> createCallAdapter(Type returnType, Scheduler scheduler) {
        // This is the upper bound of the single type argument: for Observable<? extends User> it
        // is User.
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        Class<?> rawObservableType = getRawType(observableType);
        // Observable<Response<Foo>> is refused outright, so callers that need status or headers
        // must declare Result<Foo>.
        if (rawObservableType == Response.class) {
            throw new IllegalStateException("Response can not be used in RX context");
        }

        if (rawObservableType == Result.class) {
            if (!(observableType instanceof ParameterizedType)) {
                throw new IllegalStateException("Result must be parameterized"
                        + " as Result<Foo> or Result<? extends Foo>");
            }
            // For Result<User> the type handed to Retrofit for conversion is User, and each
            // emission wraps either the response or the error.
            Type responseType = getParameterUpperBound(0, (ParameterizedType) observableType);
            return new ResultCallAdapter(responseType, scheduler, token);
        }

        return new SimpleCallAdapter(observableType, scheduler, token);
    }

    static final class SimpleCallAdapter implements CallAdapter<Observable<?>> {
        private final Type type;
        private final Scheduler scheduler;
        private final String token;

        @Override
        public <R> Observable<?> adapt(Call<R> call) {
            return toObservable(call);
        }

        SimpleCallAdapter( Type type, Scheduler scheduler, String token) {
            this.type = type;
            this.scheduler = scheduler;
            this.token = token;
        }

        @Override public Type responseType() {
            return type;
        }

        public <R> Observable<R> toObservable(Call<R> call) {
            // Each call gets its own operator, so the token it compares against stays this
            // adapter's.
            CustomOperatorMapResponseToBodyOrError<R> operator
                    = new CustomOperatorMapResponseToBodyOrError<>();
            operator.setToken(token);
            Observable<R> observable = Observable.create(new CallOnSubscribe<>(call))
                    .lift(operator);

            // The create factory passes a null scheduler, so without one the blocking execute runs
            // on whichever thread subscribes.
            if (scheduler != null) {
                return observable.subscribeOn(scheduler);
            }

            return observable;
        }
    }

    static final class ResultCallAdapter implements CallAdapter<Observable<?>> {
        private final Type type;
        private final Scheduler scheduler;
        private final String token;

        @Override
        public <R> Observable<?> adapt(Call<R> call) {
            return toResultObservable(call);
        }

        ResultCallAdapter( Type type, Scheduler scheduler, String token) {
            this.type = type;
            this.scheduler = scheduler;
            this.token = token;
        }

        @Override
        public Type responseType() {
            return type;
        }

        public <R> Observable<Result<R>> toResultObservable(Call<R> call) {
            Observable<Result<R>> observable = Observable.create(new CallOnSubscribe<>(call))
                    .map(new Func1<Response<R>,
                            Result<R>>() {
                        @Override
                        public Result<R> call(Response<R> response) {

                            Result<R> result = null;
                            // The branch is decided by errorBody, not by status code. Retrofit
                            // sets errorBody only on non-2xx responses, so those become
                            // Result.error carrying a RetrofitException.
                            if (response.errorBody() != null) {
                                result = Result.error(
                                        toRetrofitException(new HttpException(response)));
                            } else {

                                final String responseToken = response.headers().get("X-Ved-Token");
                                if (!TextUtils.isEmpty(responseToken)) {
                                    if (!responseToken.equals(token)) {
                                        EventBusImpl.getInstance().post(new ITokenRefreshEvent() {
                                            @Override
                                            public String getToken() {
                                                return responseToken;
                                            }
                                        });
                                    }
                                }
                                // Only this branch checks the token header, so error responses
                                // never raise a refresh event.
                                result = Result.response(response);
                            }
                            return result;
                        }
                    })
                    .onErrorReturn(new Func1<Throwable, Result<R>>() {
                        @Override public Result<R> call(Throwable throwable) {
                            return Result.error(throwable);
                        }
                    });

            if (scheduler != null) {
                return observable.subscribeOn(scheduler);
            }

            return observable;
        }

        /**
         * Sorts a failure into a RetrofitException kind: an HttpException becomes httpError with
         * the request URL and response, an IOException becomes networkError, and anything else
         * becomes unexpectedError. In this file it is called only with an HttpException.
         */
        private RetrofitException toRetrofitException(Throwable throwable) {
            RetrofitException exception;
            if (throwable instanceof HttpException) {
                HttpException httpException = (HttpException) throwable;
                Response response = httpException.response();
                // A 401 also posts the logout marker event before the exception is built.
                if (httpException.code() == 401) {
                    EventBusImpl.getInstance().post(new ILogoutRequestEngine() {
                    });
                }
                exception = RetrofitException.httpError(response.raw().request().url().toString(), response, null);
            } else if (throwable instanceof IOException) {
                exception = RetrofitException.networkError((IOException) throwable);
            } else {
                exception = RetrofitException.unexpectedError(throwable);
            }
            return exception;
        }
    }

    static final class CallOnSubscribe<T> implements Observable.OnSubscribe<Response<T>> {
        private final Call<T> call;

        CallOnSubscribe(Call<T> call) {
            this.call = call;
        }

        @Override public void call(Subscriber<? super Response<T>> subscriber) {
            // Since Call is a one-shot type, clone it for each new subscriber.
            Call<T> call = this.call.clone();

            // Wrap the call in a helper which handles both unsubscription and backpressure.
            RequestArbiter<T> requestArbiter = new RequestArbiter<>(call, subscriber);
            // Adding the arbiter to the subscriber makes unsubscribe cancel the cloned call.
            // setProducer delays the execute until downstream requests an item.
            subscriber.add(requestArbiter);
            subscriber.setProducer(requestArbiter);
        }
    }

    /**
     * The AtomicBoolean base is a one-time flag. The first nonzero request flips it and executes
     * the call, and the arbiter emits at most one Response followed by onCompleted.
     */
    static final class RequestArbiter<T> extends AtomicBoolean implements Producer, Subscription {
        private final Call<T> call;
        private final Subscriber<? super Response<T>> subscriber;

        RequestArbiter(Call<T> call, Subscriber<? super Response<T>> subscriber) {
            this.call = call;
            this.subscriber = subscriber;
        }

        @Override public void request(long n) {
            if (n < 0) throw new IllegalArgumentException("n < 0: " + n);
            if (n == 0) return; // Nothing to do when requesting 0.
            // Example: request(1) followed by request(Long.MAX_VALUE) executes the call only once;
            // the second request returns here.
            if (!compareAndSet(false, true)) return; // Request was already triggered.

            try {
                Response<T> response = call.execute();
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(response);
                }
            } catch (Throwable t) {
                // Errors that RxJava classes as fatal are rethrown instead of being delivered.
                Exceptions.throwIfFatal(t);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(t);
                }
                // Returning here keeps onCompleted from following onError.
                return;
            }

            if (!subscriber.isUnsubscribed()) {
                subscriber.onCompleted();
            }
        }

        @Override public void unsubscribe() {
            call.cancel();
        }

        /**
         * Unsubscribed state is the call's cancelled flag, so a Call cancelled elsewhere also
         * reads as unsubscribed.
         */
        @Override public boolean isUnsubscribed() {
            return call.isCanceled();
        }
    }
}
