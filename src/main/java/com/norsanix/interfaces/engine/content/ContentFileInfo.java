/*
 * Describes one file as Gson maps it from JSON: a content type, a file name, a key name, and a
 * download URL and an upload URL, all plain strings. Only accessors are present, so each value is
 * null when its key is absent.
 */
package com.norsanix.interfaces.engine.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentFileInfo {

    @SerializedName("contentType")
    @Expose
    private String contentType;
    @SerializedName("fileName")
    @Expose
    private String fileName;
    @SerializedName("downloadUrl")
    @Expose
    private String downloadUrl;
    @SerializedName("keyName")
    @Expose
    private String keyName;
    /**
     * The upload and download URLs are separate fields, so one object can carry either or both,
     * and nothing here ties them to keyName.
     */
    @SerializedName("uploadUrl")
    @Expose
    private String uploadUrl;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

}
