/*
 * Exposes a number plus four primitive flags, so no flag can be null.
 */
package com.norsanix.interfaces.business.session.events;

public interface IAddInSessionContactNumberSuccess {

	String getNumber();

	boolean isDND();

	boolean isWhitelisted();

	boolean isVerified();

	boolean isActiveForCall();
}
