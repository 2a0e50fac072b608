/*
 * Declares nothing; only the interface type carries meaning here.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IUserFocusJoinEvent 
{
}
