/*
 * Runs a request either synchronously through execute or asynchronously through enqueue, which
 * reports to an HttpCallBack.
 */
package com.norsanix.android.engine.rest;

import java.io.IOException;

import retrofit2.Response;

public interface HttpCall<T> {

    public Response<T> execute() throws IOException;

    public void enqueue(HttpCallBack<T> responseCallback);
}
