/*
 * Read-only contract giving a ContentFileList and a boolean isEvalKey flag.
 */
package com.norsanix.interfaces.engine.content.events;

import com.norsanix.interfaces.engine.content.ContentFileList;

public interface IContentUploadUrlFetchFailure {

    ContentFileList getContentFileList();

    boolean isEvalKey();
}
