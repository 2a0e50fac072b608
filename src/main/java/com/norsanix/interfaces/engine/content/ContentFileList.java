/*
 * Groups a list of ContentFileInfo entries with an upload source id, a source type and a user id,
 * so that Gson reads or writes them as one JSON object. The fileInfos list starts null and stays
 * null when the JSON omits it, so callers must test for null before iterating.
 */
package com.norsanix.interfaces.engine.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentFileList {

    @SerializedName("uploadFileSourceId")
    @Expose
    private String uploadFileSourceId;
    
    @SerializedName("uploadFileSourceType")
    @Expose
    private String uploadFileSourceType;
    
    /**
     * Boxed Long, so it is null rather than zero when the key is absent.
     */
    @SerializedName("userId")
    @Expose
    private Long userId;

    @SerializedName("fileInfos")
    @Expose
    private List<ContentFileInfo> fileInfos = null;

    public List<ContentFileInfo> getFileInfos() {
        return fileInfos;
    }

    public void setFileInfos(List<ContentFileInfo> fileInfos) {
        this.fileInfos = fileInfos;
    }

    public String getUploadFileSourceId() {
        return uploadFileSourceId;
    }

    public void setUploadFileSourceId(String uploadFileSourceId) {
        this.uploadFileSourceId = uploadFileSourceId;
    }

    public String getUploadFileSourceType() {
        return uploadFileSourceType;
    }

    public void setUploadFileSourceType(String uploadFileSourceType) {
        this.uploadFileSourceType = uploadFileSourceType;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

}
