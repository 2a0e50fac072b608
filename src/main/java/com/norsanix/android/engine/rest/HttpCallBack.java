/*
 * Hooks driven by HttpCallAdapter; because they are package-private, only classes in this package
 * can implement them.
 */
package com.norsanix.android.engine.rest;

import retrofit2.Response;

public abstract class HttpCallBack<T> {

    abstract void onSuccess(T response, long date);

    abstract void onFailure(String error);

    abstract void onUnauthorized(Response<T> response);

    abstract void onTokenRefresh(String token);
}
