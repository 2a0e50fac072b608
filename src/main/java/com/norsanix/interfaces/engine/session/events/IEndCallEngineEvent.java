/*
 * Carries a String call id and no further data.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IEndCallEngineEvent
{
    String getCallId();
}
