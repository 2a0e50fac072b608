/*
 * Carries the extension as a String rather than as a numeric type.
 */
package com.norsanix.interfaces.business.session.events;

public interface IGetTeacherExtensionNumberSuccess {
	String getExtensionNumber();
}
