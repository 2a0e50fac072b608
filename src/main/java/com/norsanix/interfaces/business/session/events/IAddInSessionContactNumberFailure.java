/*
 * Carries only an error message string for a failed contact number addition.
 */
package com.norsanix.interfaces.business.session.events;

public interface IAddInSessionContactNumberFailure {

	String getErrorMessage();
}
