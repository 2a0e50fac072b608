/*
 * A plain persisted row: each column is a private field with a public getter and setter, and
 * ORMLite reads and writes those fields through the annotations, with nothing computed or checked
 * in between.
 */
package com.norsanix.managers.chatmanager.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table of the users the current user has chatted with. The user id is the key ("_id");
 * the string constants are the column names, for building queries.
 */
@DatabaseTable
public class ChatUser {

    /**
     * Each constant is the exact column name used in the matching annotation below, so query code
     * that names a column through these constants always agrees with the table mapping; changing a
     * value renames that column in the table.
     */
    public final static String USER_ID = "_id", FIRST_NAME = "firstName", LAST_NAME = "lastName", ROLE = "role",
            PROFILE_PIC = "profilePic", ROOM_ID = "roomId", LAST_TIME_OF_CHAT = "lastTimeOfChat",
            NEW_MESSAGE_COUNT = "newMessageCount";

    /**
     * id = true makes the user id the table's primary key, so the table holds at most one row per
     * user.
     */
    @DatabaseField(columnName = USER_ID, id = true)
    private Long userId;

    @DatabaseField(columnName = FIRST_NAME)
    private String firstName;

    @DatabaseField(columnName = LAST_NAME)
    private String lastName;

    @DatabaseField(columnName = ROLE)
    private String role;

    @DatabaseField(columnName = PROFILE_PIC)
    private String profilePic;

    @DatabaseField(columnName = ROOM_ID)
    private String roomId;

    /**
     * A boxed Long, so it stays null until it is set, unlike the int count below.
     */
    @DatabaseField(columnName = LAST_TIME_OF_CHAT)
    private Long lastTimeOfChat;

    /**
     * A primitive int, so a row built without a count reads as 0 rather than null.
     */
    @DatabaseField(columnName = NEW_MESSAGE_COUNT)
    private int newMessageCount;

    public ChatUser() {
        // needed by ORMLite
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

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

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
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

    public void setNewMessageCount(int newMessageCount) {
        this.newMessageCount = newMessageCount;
    }
}
