/*
 * Has no methods; any implementing object signals by type alone.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IGotNewConnectionEngineEvent 
{

}
