/*
 * Pairs a context string with a JSONObject, matching sendDataToMediaClient's arguments.
 */
package com.norsanix.interfaces.engine.session.events;

import org.json.JSONObject;

public interface IMediaDataForSendEvent 
{
    String getContext();
    
    JSONObject getJsonData();
}
