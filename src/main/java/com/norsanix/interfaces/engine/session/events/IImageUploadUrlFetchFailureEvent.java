/*
 * Carries only the file name whose URL lookup did not succeed.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IImageUploadUrlFetchFailureEvent {
    
    String getFileName();
}
