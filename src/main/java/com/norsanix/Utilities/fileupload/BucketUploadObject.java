/*
 * Holds the details of one signed bucket upload (file name, type, size, bucket, path, id and a
 * nested upload signature). Gson maps it from JSON, and Android components pass it around as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * because the strings are read back by position. The signature is written as a nested Parcelable
 * and read back with its own class loader.
 */
package com.norsanix.Utilities.fileupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BucketUploadObject implements Parcelable {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("size")
    @Expose
    private String size;

    @SerializedName("bucket")
    @Expose
    private String bucket;

    @SerializedName("path")
    @Expose
    private String path;

    /**
     * Used by FileUploadUtility as the key for this upload's Future and as the id passed to every
     * callback.
     */
    @SerializedName("id")
    @Expose
    private String id;

    /**
     * Supplies the policy, signature, key, acl and access-id form fields for the multipart upload
     * path. That path reads it directly, so it must be set before the object is passed to
     * uploadFileToBucket.
     */
    @SerializedName("uploadSignature")
    @Expose
    private UploadSignature uploadSignature;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public UploadSignature getUploadSignature() {
        return uploadSignature;
    }

    public void setUploadSignature(UploadSignature uploadSignature) {
        this.uploadSignature = uploadSignature;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(size);
        dest.writeString(bucket);
        dest.writeString(path);
        dest.writeString(id);
        dest.writeParcelable(uploadSignature, flags);
    }

    public static final Parcelable.Creator<BucketUploadObject> CREATOR = new Parcelable.Creator<BucketUploadObject>() {

        @Override
        public BucketUploadObject createFromParcel(Parcel source) {
            return new BucketUploadObject(source);
        }

        @Override
        public BucketUploadObject[] newArray(int size) {
            return new BucketUploadObject[size];
        }
    };


    /**
     * No-argument constructor for callers that fill the object through setters; Gson can also use
     * it.
     */
    public BucketUploadObject() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; changing the order on one
     * side only would silently swap values between fields.
     */
    protected BucketUploadObject(Parcel source) {
        this.name = source.readString();
        this.type = source.readString();
        this.size = source.readString();
        this.bucket = source.readString();
        this.path = source.readString();
        this.id = source.readString();
        this.uploadSignature = source.readParcelable(UploadSignature.class.getClassLoader());
    }
}
