/*
 * An Rx operator that unwraps Retrofit Responses into their bodies. A successful (2xx) response
 * emits its body, and any other status becomes onError with an HttpException. Before a body is
 * emitted, a non-empty X-Ved-Token header that differs from the token set through setToken is
 * posted on the shared event bus as a token-refresh event.
 */
package com.norsanix.android.engine.rest;

import android.text.TextUtils;

import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.interfaces.engine.rest.events.ITokenRefreshEvent;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;

public class CustomOperatorMapResponseToBodyOrError<T>
        implements Observable.Operator<T, Response<T>> {
    /**
     * Baseline for header comparison. If it is never set it stays null, so any non-empty header
     * triggers a refresh event.
     */
    private String token;

    @Override
    public Subscriber<? super Response<T>> call(final Subscriber<? super T> subscriber) {
        // Passing the downstream subscriber to the constructor makes both share one subscription
        // list, so a downstream unsubscribe also reaches upstream.
        return new Subscriber<Response<T>>(subscriber) {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(Response<T> response) {
                if (response.isSuccessful()) {

                    final String responseToken = response.headers().get("X-Ved-Token");
                    if (!TextUtils.isEmpty(responseToken)) {
                        // The event is posted each time a differing header arrives; the stored
                        // token is not updated.
                        if (!responseToken.equals(token)) {
                            EventBusImpl.getInstance().post(new ITokenRefreshEvent() {
                                @Override
                                public String getToken() {
                                    return responseToken;
                                }
                            });
                        }
                    }
                    subscriber.onNext(response.body());
                } else {
                    subscriber.onError(new HttpException(response));
                }
            }
        };
    }

    public void setToken(String token) {
        this.token = token;
    }
}
