/*
 * Pairs a room id with the id of a user who joined it.
 */
package com.norsanix.interfaces.engine.chat.events;

public  interface UserJoinsRoomNotification {
    String getRoomId();

    Long getUserId();
}
