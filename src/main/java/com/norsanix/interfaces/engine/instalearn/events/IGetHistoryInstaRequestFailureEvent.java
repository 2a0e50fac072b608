/*
 * Declares no methods, so only its type distinguishes it.
 */
package com.norsanix.interfaces.engine.instalearn.events;

public interface IGetHistoryInstaRequestFailureEvent {

}
