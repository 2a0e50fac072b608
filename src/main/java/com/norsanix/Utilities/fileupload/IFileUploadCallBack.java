/*
 * Receives upload events keyed by upload id; FileUploadUtility delivers each one on the business
 * thread.
 */
package com.norsanix.Utilities.fileupload;

public interface IFileUploadCallBack {

    void onFileUploadInitialized(String fileUploadId);
    void updateFileUploadProgress(String fileUploadId, int progress);
    void onFileUploadFailure(String fileUploadId);
    void onFileUploadSuccess(String fileUploadId);
}
