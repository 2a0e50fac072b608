/*
 * Declares no methods; success carries no additional data at all.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ISessionCSCallSuccessEvent {

}
