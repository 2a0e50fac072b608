/*
 * Identifies an upload by sender, receiver and timestamp, and reports its progress as a double.
 */
package com.norsanix.interfaces.business.chat.events;

public interface IFileUploadProgress {
    Long getSenderId();
    Long getReceiverId();
    Long getTimeStamp();
    double getFileProgress();

}
