/*
 * Describes a received file message: room, sender and receiver ids, both timestamps, sender name,
 * file URL, local path, MIME type and a notify flag.
 */
package com.norsanix.interfaces.business.chat.events;

import java.net.URL;

public interface IFileUrlRecievedNotification {
    String getRoomId();
    Long getFromUserId();
    Long getToUserId();
    Long getTimeStamp();
    String getFromUserName();
    Long getServerTime();
    URL getFileUrl();
    String getLocalPath();
    String getMimeType();
    boolean shouldNotify();

}
