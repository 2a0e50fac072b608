/*
 * An event contract that pairs a Long user id with a Long timestamp.
 */
package com.norsanix.interfaces.business.chat.events;

public interface ILastTimeUpdated {
    Long getTimeStamp();

    Long getUserId();
}
