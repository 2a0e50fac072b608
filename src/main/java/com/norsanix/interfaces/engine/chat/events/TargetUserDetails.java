/*
 * Mutable profile of a chat counterpart with user id, names, role, picture, room id, last chat
 * time and new-message count. Only lastTimeOfChat and newMessageCount have initial values, both 0;
 * the rest start null.
 */
package com.norsanix.interfaces.engine.chat.events;

public class TargetUserDetails {
    private Long userId;
    private String firstName;
    private String lastName;
    private String role;
    private String profilePic;
    private String roomId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Declared after the first accessors but initialised with the object like any field;
     * lastTimeOfChat is boxed, so setLastTimeOfChat(null) makes getLastTimeOfChat return null.
     */
    private Long lastTimeOfChat = 0l;
    private int newMessageCount = 0;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public Long getLastTimeOfChat() {
        return lastTimeOfChat;
    }

    public void setLastTimeOfChat(Long lastTimeOfChat) {
        this.lastTimeOfChat = lastTimeOfChat;
    }

    public int getNewMessageCount() {
        return newMessageCount;
    }

    /**
     * No range check, so negative counts are stored as given.
     */
    public void setNewMessageCount(int newMessageCount) {
        this.newMessageCount = newMessageCount;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
