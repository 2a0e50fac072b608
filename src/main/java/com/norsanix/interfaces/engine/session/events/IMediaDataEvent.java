/*
 * Bundles a call id, a type string and a JSONObject payload.
 */
package com.norsanix.interfaces.engine.session.events;

import org.json.JSONObject;

public interface IMediaDataEvent
{
    String getCallId();
    
    String getType();
    
    JSONObject getData();
}
