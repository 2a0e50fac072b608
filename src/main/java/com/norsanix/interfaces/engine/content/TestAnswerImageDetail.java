/*
 * Records one answer image as Gson maps it: a key name, a file name and a public URL, each with an
 * evaluated counterpart, plus creation and last-updated times and an image index. Only plain
 * accessors and a toString are present.
 */
package com.norsanix.interfaces.engine.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TestAnswerImageDetail {

    /**
     * keyName and evaluatedKeyName are separate keys, so one object holds the names for both
     * versions at once.
     */
    @SerializedName("keyName")
    @Expose
    private String keyName;
    @SerializedName("evaluatedKeyName")
    @Expose
    private String evaluatedKeyName;
    @SerializedName("fileName")
    @Expose
    private String fileName;
    @SerializedName("evaluatedFileName")
    @Expose
    private String evaluatedFileName;
    @SerializedName("publicUrl")
    @Expose
    private String publicUrl;
    @SerializedName("evaluatedPublicUrl")
    @Expose
    private String evaluatedPublicUrl;
    /**
     * Both times are boxed Long and stay null when their keys are absent.
     */
    @SerializedName("creationTime")
    @Expose
    private Long creationTime;
    @SerializedName("lastUpdatedTime")
    @Expose
    private Long lastUpdatedTime;
    /**
     * Stored as a boxed Integer, but its accessors use int: the getter unboxes, which needs a
     * value set or read from JSON first, and the setter autoboxes.
     */
    @SerializedName("imageIndex")
    @Expose
    private Integer imageIndex;

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getEvaluatedKeyName() {
        return evaluatedKeyName;
    }

    public void setEvaluatedKeyName(String evaluatedKeyName) {
        this.evaluatedKeyName = evaluatedKeyName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getEvaluatedFileName() {
        return evaluatedFileName;
    }

    public void setEvaluatedFileName(String evaluatedFileName) {
        this.evaluatedFileName = evaluatedFileName;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public void setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
    }

    public String getEvaluatedPublicUrl() {
        return evaluatedPublicUrl;
    }

    public void setEvaluatedPublicUrl(String evaluatedPublicUrl) {
        this.evaluatedPublicUrl = evaluatedPublicUrl;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public Long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(Long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    @Override
    public String toString() {
        // imageIndex is not printed; the other eight fields appear in declaration order.
        return "TestAnswerImageDetail{" +
                "keyName='" + keyName + '\'' +
                ", evaluatedKeyName='" + evaluatedKeyName + '\'' +
                ", fileName='" + fileName + '\'' +
                ", evaluatedFileName='" + evaluatedFileName + '\'' +
                ", publicUrl='" + publicUrl + '\'' +
                ", evaluatedPublicUrl='" + evaluatedPublicUrl + '\'' +
                ", creationTime=" + creationTime +
                ", lastUpdatedTime=" + lastUpdatedTime +
                '}';
    }

    /**
     * Example: JSON with imageIndex 2 gives getImageIndex() == 2, and setImageIndex(3) stores
     * Integer 3, which Gson writes back as 3.
     */
    public int getImageIndex() {
        return imageIndex;
    }

    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }
}
