/*
 * Declares no methods, so implementers are told apart by type alone.
 */
package com.norsanix.interfaces.engine.instalearn.events;

public interface IMarkDoubtResolveFailureEvent {

}
