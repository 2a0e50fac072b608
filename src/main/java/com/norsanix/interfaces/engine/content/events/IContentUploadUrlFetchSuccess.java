/*
 * Same two accessors as the failure counterpart: a ContentFileList and isEvalKey.
 */
package com.norsanix.interfaces.engine.content.events;

import com.norsanix.interfaces.engine.content.ContentFileList;

public interface IContentUploadUrlFetchSuccess {
    ContentFileList getContentFileList();

    boolean isEvalKey();
}
