/*
 * Makes every Rx-adapted Retrofit call report failures as a RetrofitException. get asks the
 * CustomRxJavaCallAdapterFactory, built once from the token given to create, for an adapter and
 * wraps it. adapt casts the delegate's result to an Observable, so the delegate must produce one.
 * Any error is then turned into a RetrofitException: an HttpException becomes an HTTP error, an
 * IOException a network error, and anything else an unexpected error. A 401 also posts a logout
 * request on the event bus.
 */
package com.norsanix.android.engine.rest;

import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.interfaces.engine.notification.ILogoutRequestEngine;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.functions.Func1;

public class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
  private final CustomRxJavaCallAdapterFactory delegate;

  private RxErrorHandlingCallAdapterFactory(String token) {
    this.delegate = CustomRxJavaCallAdapterFactory.create(token);
  }

  public static CallAdapter.Factory create(String token) {
    return new RxErrorHandlingCallAdapterFactory(token);
  }

  @Override
  public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
    // Every adapter the delegate returns is wrapped, so no Rx call made through this factory
    // escapes the error mapping below.
    return new RxCallAdapterWrapper(retrofit, delegate.get(returnType, annotations, retrofit));
  }

  private static class RxCallAdapterWrapper implements CallAdapter {
    private final Retrofit retrofit;
    private final CallAdapter<?> delegate;

    @Override
    public Object adapt(Call call) {
      return (Observable<?>) adaptWithErrorHandling(call);
    }

    public RxCallAdapterWrapper(Retrofit retrofit, CallAdapter<?> delegate) {
      this.retrofit = retrofit;
      this.delegate = delegate;
    }

    @Override public Type responseType() {
      return delegate.responseType();
    }

    @SuppressWarnings("unchecked")
    public <R> Observable<?> adaptWithErrorHandling(Call<R> call) {
      // The delegate still does the real work of turning the call into an Observable; this wrapper
      // only changes what its error signal carries.
      Observable<?> observable = (Observable<?>) delegate.adapt(call);
      // onErrorResumeNext swaps the failing stream for one that fails with the wrapped exception,
      // so subscribers' onError sees a RetrofitException and never the raw throwable.
      return observable.onErrorResumeNext(new Func1() {
        @Override
        public Object call(Object throwable) {
          return Observable.error(wrapError((Throwable) throwable));
        }
      });
    }

    private RetrofitException wrapError(Throwable throwable) {

      RetrofitException retrofitException;
      if (throwable instanceof HttpException) {

          HttpException httpException = (HttpException) throwable;

        Response response = httpException.response();

          // an unauthorized response ends the session
          if(httpException.code() == 401) {
              // The event is posted before the exception is built, and only for code 401; a 403 or
              // 500 builds the exception without logging anyone out.
              EventBusImpl.getInstance().post(new ILogoutRequestEngine() {});
          }

        // The URL comes from the raw request attached to the response, so it is the request that
        // was actually sent, after the interceptors had changed it.
        retrofitException = RetrofitException.httpError(response.raw().request().url().toString(), response, retrofit);
      } else if(throwable instanceof IOException) {
        retrofitException = RetrofitException.networkError((IOException) throwable);
      } else {
        retrofitException = RetrofitException.unexpectedError(throwable);
      }

      return retrofitException;
    }
  }
}
