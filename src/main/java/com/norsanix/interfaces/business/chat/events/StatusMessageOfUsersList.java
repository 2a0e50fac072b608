/*
 * Collects per-user status snapshots. Each addUserStatusInList call appends an anonymous
 * ICustomStatusOfUsers that captures its four arguments, and getUsersListWithCustomStatus returns
 * the live backing list. Entries keep their insertion order, and two entries for the same user id
 * are not merged.
 */
package com.norsanix.interfaces.business.chat.events;

import com.norsanix.Utilities.ChatConstants;

import java.util.ArrayList;
import java.util.List;

public class StatusMessageOfUsersList {

    /**
     * Starts empty and is never reset, so a caller that never adds anything gets an empty list,
     * not null.
     */
    List<ICustomStatusOfUsers> customStatusList = new ArrayList<>();

    /**
     * Arguments are stored exactly as passed, nulls included, and the getters return them
     * unchanged.
     */
    public void addUserStatusInList(final Long userId,final String statusMessage,final ChatConstants.OnlineStatusType onlineStatusType,final ChatConstants.ChatOnlineStatus onlineStatus){
        customStatusList.add(new ICustomStatusOfUsers(){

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
                return onlineStatus;
            }
        });
    }

    /**
     * Returns the backing list itself, so later adds show through, and any change a caller makes
     * to the list alters this object.
     */
    public List<ICustomStatusOfUsers> getUsersListWithCustomStatus(){
        return customStatusList;
    }

    public interface ICustomStatusOfUsers{
        Long getUserId();
        String getStatusMessage();
        ChatConstants.OnlineStatusType getOnlineStatusType();
        ChatConstants.ChatOnlineStatus getOnlineStatus();
    }

}
