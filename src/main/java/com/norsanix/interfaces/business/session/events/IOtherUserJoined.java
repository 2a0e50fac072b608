package com.norsanix.interfaces.business.session.events;

/*
 * When other user connected
 */

public interface IOtherUserJoined {

}
