/*
 * Empty marker type that carries no data; only its type is meaningful.
 */
package com.norsanix.interfaces.business.instalearn.events;

public interface IHistoryInstaRequestFailure {
}
