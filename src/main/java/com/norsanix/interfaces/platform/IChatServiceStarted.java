/*
 * Marker interface with no members that carries meaning through its type alone.
 */
package com.norsanix.interfaces.platform;

public interface IChatServiceStarted {
}
