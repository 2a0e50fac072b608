/*
 * Returns the extension number as a String, not a numeric type.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IGetTeacherExtensionNumberSuccessEvent {

    String getExtensionNumber();
}
