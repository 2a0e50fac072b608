/*
 * Marker type with no methods; it signals only by its type.
 */
package com.norsanix.interfaces.business.authentication.events;

public interface LoginSuccess {

}
