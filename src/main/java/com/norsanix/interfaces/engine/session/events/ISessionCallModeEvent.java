/*
 * Reports just one boolean telling whether the call is auto.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ISessionCallModeEvent {
    boolean isAutoCall();
}
