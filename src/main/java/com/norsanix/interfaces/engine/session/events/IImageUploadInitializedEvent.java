/*
 * Exposes one String identifier, with no file name or upload object.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IImageUploadInitializedEvent {

    String getIdentifier();
}
