/*
 * Carries a single id string for a rejection that succeeded.
 */
package com.norsanix.interfaces.business.instalearn.events;

public interface IInstaRequestRejectSuccess {

    String getId();
}
