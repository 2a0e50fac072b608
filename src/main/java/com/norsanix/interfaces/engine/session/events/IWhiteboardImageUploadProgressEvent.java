/*
 * Event contract carrying a whiteboard image upload's identifier and its progress as an int.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IWhiteboardImageUploadProgressEvent {
	String getIdentifier();
	int getProgress();
}
