/*
 * Carries a single id string for a rejection that failed.
 */
package com.norsanix.interfaces.business.instalearn.events;

public interface IInstaRequestRejectFailure {

    String getId();
}
