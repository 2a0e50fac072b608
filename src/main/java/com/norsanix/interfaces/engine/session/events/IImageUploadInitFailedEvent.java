/*
 * Identifies the affected upload only by its file name string.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IImageUploadInitFailedEvent {
    
    String getFileName();
}
