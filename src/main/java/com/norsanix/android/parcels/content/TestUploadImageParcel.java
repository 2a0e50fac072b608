/*
 * Tracks one answer image of a test attempt from the local file through its upload to the stored
 * and evaluated copies. Only the public URL, S3 key, evaluated URL and key, and image index are
 * tied to JSON keys. Local path, upload status and progress, pre-signed URL, content type and ids
 * are client state that travels only through the Parcel encoding, whose read and write orders must
 * match. Equality prefers the S3 key and falls back to ids, name and local path, which is why
 * hashCode is constant. IndexAscComparator orders images by imageIndex.
 */
package com.norsanix.android.parcels.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norsanix.Utilities.AppConstants;

import java.util.Comparator;

public class TestUploadImageParcel implements Parcelable {

    public static final Parcelable.Creator<TestUploadImageParcel> CREATOR = new Parcelable
            .Creator<TestUploadImageParcel>() {
        @Override
        public TestUploadImageParcel createFromParcel(Parcel source) {
            return new TestUploadImageParcel(source);
        }

        @Override
        public TestUploadImageParcel[] newArray(int size) {
            return new TestUploadImageParcel[size];
        }
    };
    /**
     * testId and attemptId carry no JSON annotation, yet the fallback branch of equals calls
     * equals on this object's values, so they must be set for images compared without a key on
     * both sides.
     */
    private String testId;
    private String attemptId;
    private String imageName;
    private String localImagePath;
    @Expose
    @SerializedName("publicUrl")
    private String publicUrl;
    /**
     * Read from and written to the JSON key "keyName".
     */
    @Expose
    @SerializedName("keyName")
    private String s3key;
    private String preSignedUploadUrl;
    @Expose
    @SerializedName("evaluatedPublicUrl")
    private String evaluatedPublicUrl;
    @Expose
    @SerializedName("evaluatedKeyName")
    private String evaluatedKey;
    private String evaluatedFileName;
    /**
     * Sort key used by IndexAscComparator.
     */
    @Expose
    @SerializedName("imageIndex")
    private int imageIndex;
    private String contentType;
    /**
     * New objects start as DORMANT with zero progress; one read from a Parcel can hold a null
     * status when -1 was written.
     */
    private AppConstants.FileUploadStatus uploadStatus = AppConstants.FileUploadStatus.DORMANT;
    private int uploadProgress = 0;

    public TestUploadImageParcel() {
    }

    /**
     * Follows writeToParcel's order, not declaration order: attemptId, for instance, comes after
     * the pre-signed URL. Any added field needs the same slot on both sides.
     */
    protected TestUploadImageParcel(Parcel in) {
        this.testId = in.readString();
        this.imageName = in.readString();
        this.localImagePath = in.readString();
        this.publicUrl = in.readString();
        // Ordinal of the upload status, -1 meaning null; writer and reader must share the constant
        // order of FileUploadStatus.
        int tmpUploadStatus = in.readInt();
        this.uploadStatus = tmpUploadStatus == -1 ? null : AppConstants.FileUploadStatus.values()
                [tmpUploadStatus];
        this.uploadProgress = in.readInt();
        this.s3key = in.readString();
        this.preSignedUploadUrl = in.readString();
        this.attemptId = in.readString();
        this.evaluatedPublicUrl = in.readString();
        this.evaluatedKey = in.readString();
        this.evaluatedFileName = in.readString();
        this.contentType = in.readString();
        this.imageIndex = in.readInt();
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public AppConstants.FileUploadStatus getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(AppConstants.FileUploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public void setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
    }

    public String getS3key() {
        return s3key;
    }

    public void setS3key(String s3key) {
        this.s3key = s3key;
    }

    public String getPreSignedUploadUrl() {
        return preSignedUploadUrl;
    }

    public void setPreSignedUploadUrl(String preSignedUploadUrl) {
        this.preSignedUploadUrl = preSignedUploadUrl;
    }

    public String getAttemptId() {
        return attemptId;
    }

    public void setAttemptId(String attemptId) {
        this.attemptId = attemptId;
    }

    public String getEvaluatedPublicUrl() {
        return evaluatedPublicUrl;
    }

    public void setEvaluatedPublicUrl(String evaluatedPublicUrl) {
        this.evaluatedPublicUrl = evaluatedPublicUrl;
    }

    public String getEvaluatedKey() {
        return evaluatedKey;
    }

    public void setEvaluatedKey(String evaluatedKey) {
        this.evaluatedKey = evaluatedKey;
    }

    public String getEvaluatedFileName() {
        return evaluatedFileName;
    }

    public void setEvaluatedFileName(String evaluatedFileName) {
        this.evaluatedFileName = evaluatedFileName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.testId);
        dest.writeString(this.imageName);
        dest.writeString(this.localImagePath);
        dest.writeString(this.publicUrl);
        // Stores the ordinal rather than the name, matched by the values() lookup in the
        // constructor.
        dest.writeInt(this.uploadStatus == null ? -1 : this.uploadStatus.ordinal());
        dest.writeInt(this.uploadProgress);
        dest.writeString(this.s3key);
        dest.writeString(this.preSignedUploadUrl);
        dest.writeString(this.attemptId);
        dest.writeString(this.evaluatedPublicUrl);
        dest.writeString(this.evaluatedKey);
        dest.writeString(this.evaluatedFileName);
        dest.writeString(this.contentType);
        dest.writeInt(this.imageIndex);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TestUploadImageParcel that = (TestUploadImageParcel) o;

        // When both sides carry an S3 key, the key alone decides equality
        if (that.s3key != null && this.s3key != null) {
            return this.s3key.equals(that.s3key);
        } else if (testId.equals(that.testId) && attemptId.equals(that.attemptId)) {
            // Reached when at least one side has no key and both ids match. imageName and then
            // localImagePath are compared, with null equal only to null. For example, a keyed
            // image and an unkeyed one with the same ids, name and path are equal.
            if (imageName != null ? !imageName.equals(that.imageName) : that.imageName != null)
                return false;
            return localImagePath != null ? localImagePath.equals(that.localImagePath) :
                    that.localImagePath == null;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Equality rests on the key alone when both sides carry one, and on the other fields
        // otherwise, so an image can equal one image by key and another by fields. No single
        // field is shared by every equal pair, so all images hash alike.
        return 0;
    }

    /**
     * Lists every field, including the client-only upload state.
     */
    @Override
    public String toString() {
        return "TestUploadImageParcel{" + "testId='" + testId + '\'' + ", attemptId='" + attemptId
                + '\'' + ", imageName='" + imageName + '\'' + ", localImagePath='" +
                localImagePath + '\'' + ", publicUrl='" + publicUrl + '\'' + ", " +
                "evaluatedPublicUrl='" + evaluatedPublicUrl + '\'' + ", evaluatedKey='" +
                evaluatedKey + '\'' + ", evaluatedFileName='" + evaluatedFileName + '\'' +
                ", s3key='" + s3key + '\'' + ", preSignedUploadUrl='" + preSignedUploadUrl + '\'' +
                ", contentType='" + contentType + '\'' + ", uploadStatus=" +
                uploadStatus + ", uploadProgress=" + uploadProgress + ", imageIndex="+imageIndex+"}";
    }

    /**
     * Sorts images by imageIndex, smallest first; images with equal indexes compare as 0.
     */
    public static class IndexAscComparator implements Comparator<TestUploadImageParcel> {
        @Override
        public int compare(TestUploadImageParcel lhs, TestUploadImageParcel rhs) {
            // For lhs index 3 and rhs index 1 the result is 2, which is positive, so rhs sorts
            // before lhs.
            return (lhs.getImageIndex() - rhs.getImageIndex());
        }
    }
}
