/*
 * Marker interface declaring no methods, so implementations carry meaning only by type.
 */
package com.norsanix.interfaces.engine.authentication.events;

public interface IAppConfigError {
}
