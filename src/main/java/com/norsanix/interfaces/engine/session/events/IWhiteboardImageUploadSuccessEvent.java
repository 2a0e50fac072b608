/*
 * Event contract exposing only the identifier of a successful whiteboard image upload.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IWhiteboardImageUploadSuccessEvent {
	String getIdentifier();
}
