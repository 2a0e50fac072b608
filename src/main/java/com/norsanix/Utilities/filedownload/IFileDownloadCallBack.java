package com.norsanix.Utilities.filedownload;

/**
 * FileDownloadUtility queues all three on the business thread; progress runs 0 to 100, and a
 * cancelled download triggers none of them.
 */
public interface IFileDownloadCallBack {

    // can be called inside business thread
    void updateFileDownloadProgress(String downloadKey, int progress);

    // can be called inside business thread
    void onFileDownloadFailure(String downloadKey, String errorMessage);

    // The callback is called on business thread
    void onFileDownloadSuccess(String downloadKey);
}
