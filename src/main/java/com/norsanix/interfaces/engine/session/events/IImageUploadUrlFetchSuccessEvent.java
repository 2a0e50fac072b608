/*
 * Pairs a file name with its fetched URL, both as strings.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IImageUploadUrlFetchSuccessEvent {
    
    String getFileName();
    
    String getUrl();
}
