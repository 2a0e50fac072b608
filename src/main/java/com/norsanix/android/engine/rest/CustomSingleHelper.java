/*
 * Wraps an Observable call adapter so that it yields an RxJava 1 Single. The response type is
 * passed through unchanged, and adapt converts the resulting Observable with toSingle, which
 * signals an error unless exactly one item is emitted.
 */
package com.norsanix.android.engine.rest;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;

import rx.Observable;
import rx.Single;

public class CustomSingleHelper {

    static CallAdapter<Single<?>> toSingleAdapter(
            final CallAdapter<Observable<?>> adapter) {
        return new CallAdapter<Single<?>>() {
            @Override
            public Type responseType() {
                return adapter.responseType();
            }

            @Override
            public <R> Single<?> adapt(Call<R> call) {
                return toSingle(call);
            }

            public <R> Single<?> toSingle(Call<R> call) {
                return adapter.adapt(call)
                        .toSingle();
            }
        };
    }
}
