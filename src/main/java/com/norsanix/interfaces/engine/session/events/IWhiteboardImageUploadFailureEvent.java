/*
 * Event contract exposing only the identifier of a failed whiteboard image upload.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IWhiteboardImageUploadFailureEvent {
	String getIdentifier();
}
