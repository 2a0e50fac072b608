/*
 * Holds one request and its response as a typed pair; both are set in the constructor and read
 * through getters, and toString prints both, showing null as "null".
 */
package com.norsanix.Utilities;

public class RRPair<Q, R> {

    Q request;
    R response;

    public RRPair(Q request, R response) {
        this.request = request;
        this.response = response;
    }

    public Q getRequest() {
        return request;
    }

    public R getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "RRPair{" +
                "request=" + request +
                ", response=" + response +
                '}';
    }
}
