/*
 * An event contract whose only member is a String reason for a network error.
 */
package com.norsanix.interfaces.business.chat.events;

public interface INetworkError {
     String getReason();
}
