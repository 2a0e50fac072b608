/*
 * Exposes one TargetUserDetails through getHistoryChatUser, with no other methods.
 */
package com.norsanix.interfaces.engine.chat.events;

public interface ITargetUserDetail {
    TargetUserDetails getHistoryChatUser();
}
