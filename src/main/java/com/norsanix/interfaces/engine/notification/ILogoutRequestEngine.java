/*
 * Declares no methods; it serves purely as a type marker.
 */
package com.norsanix.interfaces.engine.notification;

public interface ILogoutRequestEngine 
{
}
