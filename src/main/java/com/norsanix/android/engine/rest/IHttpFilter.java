/*
 * A veto hook checked on each non-null success; returning false suppresses the response handler.
 */
package com.norsanix.android.engine.rest;

public interface IHttpFilter {

    boolean shouldPropagate();
}
