/*
 * Declares no methods, so it carries no fetch details.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IWhiteBoardDataFetchLooped {

}
