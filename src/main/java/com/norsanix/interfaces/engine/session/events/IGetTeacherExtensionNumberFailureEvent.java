/*
 * Declares nothing, so the interface type itself is the signal.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IGetTeacherExtensionNumberFailureEvent {

}
