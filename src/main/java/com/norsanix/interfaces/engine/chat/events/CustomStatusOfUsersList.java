/*
 * Collects per-user status entries, each an anonymous CustomStatusOfUsers capturing the four
 * values passed to addUserStatusInList, and hands back the list itself.
 */
package com.norsanix.interfaces.engine.chat.events;

import com.norsanix.Utilities.ChatConstants;

import java.util.ArrayList;
import java.util.List;

public class CustomStatusOfUsersList {
    /**
     * Package-private and created empty, so a fresh instance returns an empty, non-null list.
     */
    List<CustomStatusOfUsers> userStatusList = new ArrayList<>();

    public void addUserStatusInList (Long userId, String statusMessage,
                                     ChatConstants.OnlineStatusType onlineStatusType, ChatConstants.ChatOnlineStatus chatOnlineStatus){

        // Appends without looking for an existing entry, so adding user 5 twice yields two entries
        // for 5.
        userStatusList.add(new CustomStatusOfUsers() {
            @Override
            public Long getUserId() {
                return userId;
            }

            @Override
            public String getStatusMessage() {
                return statusMessage;
            }

            @Override
            public ChatConstants.OnlineStatusType getOnlineStatusType() {
                return onlineStatusType;
            }

            @Override
            public ChatConstants.ChatOnlineStatus getOnlineStatus() {
                return chatOnlineStatus;
            }
        });

    }
    public List<CustomStatusOfUsers> getUsersListWithCustomStatus (){
        // Returns the internal list, not a copy, so callers' additions or removals change this
        // object.
        return userStatusList;

    }

    public static interface CustomStatusOfUsers {
        public Long getUserId();
        public String getStatusMessage();
        public ChatConstants.OnlineStatusType getOnlineStatusType();
        public ChatConstants.ChatOnlineStatus getOnlineStatus();
    }
}
