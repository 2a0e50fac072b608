/*
 * Reports the file name only; no reason for the failure is exposed.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IImageUploadStateIndFailureEvent {
    
    String getFileName();
}
