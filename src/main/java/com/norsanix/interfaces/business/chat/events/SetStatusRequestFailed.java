/*
 * A marker interface with no members, so its type alone carries the meaning.
 */
package com.norsanix.interfaces.business.chat.events;

public interface SetStatusRequestFailed {
}
