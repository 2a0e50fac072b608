/*
 * Pairs a timestamp with a user id, both boxed Longs.
 */
package com.norsanix.interfaces.engine.chat.events;

public interface ILastContactTimeUpdated {
    Long getTimeStamp();

    Long getUserId();
}
