/*
 * Carries one image upload's file path, MIME type and BucketUploadObject, and turns each step of
 * that upload into a local broadcast for other components to act on. startUpload sends the path,
 * type and upload object. markUploading, markCompleted and markAborted send a state name keyed by
 * the upload object's id, and fetchUrl asks for a URL with an expiration. Every broadcast goes
 * through LocalBroadcastManager with the stored Context, and setUploadObject must be called before
 * any method that reads the object's id.
 */
package com.norsanix.android.ui.whiteboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.Utilities.fileupload.BucketUploadObject;

public class WhiteBoardImageUploadTask implements Parcelable {
    private static final String TAG = WhiteBoardImageUploadTask.class.getSimpleName();
    private final String fileName;
    private final String filePath;
    private final String mimeType;
    private int progress;
    private BucketUploadObject uploadObject;
    /**
     * Not written to the parcel, so a task rebuilt from a Parcel has a null context and needs
     * setContext before it can broadcast.
     */
    private Context context;

    public static final Parcelable.Creator<WhiteBoardImageUploadTask> CREATOR = new Parcelable.Creator<WhiteBoardImageUploadTask>() {
        @Override
        public WhiteBoardImageUploadTask createFromParcel(Parcel in) {
            return new WhiteBoardImageUploadTask(in);
        }

        @Override
        public WhiteBoardImageUploadTask[] newArray(int size) {
            return new WhiteBoardImageUploadTask[size];
        }
    };

    public WhiteBoardImageUploadTask(Context context, String fileName, String filePath, String mimeType) {
        this.context = context;
        this.fileName = fileName;
        this.filePath = filePath;
        this.mimeType = mimeType;
    }

    public BucketUploadObject getUploadObject() {
        return uploadObject;
    }

    public void setUploadObject(BucketUploadObject uploadObject) {
        this.uploadObject = uploadObject;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * The receiver gets the whole BucketUploadObject as a Parcelable extra, so setUploadObject
     * should come first; if the object is still null, the extra is simply null.
     */
    public void startUpload(){
        Intent intent = new Intent("com.norsanix.session.action.UPLOAD_IMAGE ");
        Bundle bundle = new Bundle();
        intent.putExtra("file_path", filePath);
        intent.putExtra("mime_type", mimeType);
        intent.putExtra("bucket_name", uploadObject);
        intent.putExtras(bundle);
        broadcast(intent);
    }

    /**
     * Shared by the three mark methods. The enum's toString goes out under "file_state" and the
     * upload object's id says which upload changed, so a null uploadObject fails here with a
     * NullPointerException.
     */
    private void sendStateChange(WhiteboardConstants.ImageUploadState imageUploadState) {
        Intent intent = new Intent("com.norsanix.session.action.UPLOAD_IMAGE_CHANGE_STATE ");
        Bundle bundle = new Bundle();
        bundle.putString("file_state",
            imageUploadState.toString());
        bundle.putString("unique_file_name", uploadObject.getId());
        intent.putExtras(bundle);
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void markUploading() {
        sendStateChange(WhiteboardConstants.ImageUploadState.UPLOADING);
    }

    public void markCompleted() {
        sendStateChange(WhiteboardConstants.ImageUploadState.COMPLETED);
    }

    /**
     * The long expiration is narrowed to int by the cast before it is stored, so the receiver must
     * read it with getInt.
     */
    public void fetchUrl(long expiration) {
        Intent intent = new Intent("com.norsanix.session.action.UPLOAD_IMAGE_FETCH_URL ");
        Bundle bundle = new Bundle();
        bundle.putInt("file_expiration", (int) expiration);
        bundle.putString("unique_file_name",uploadObject.getId());
        intent.putExtras(bundle);
        broadcast(intent);
    }

    public void markAborted() {
        sendStateChange(WhiteboardConstants.ImageUploadState.ABORTED);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor below; context is left out because a
     * Context is not Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeString(this.filePath);
        dest.writeString(this.mimeType);
        dest.writeInt(this.progress);
        dest.writeParcelable(this.uploadObject, flags);
    }

    protected WhiteBoardImageUploadTask(Parcel in) {
        this.fileName = in.readString();
        this.filePath = in.readString();
        this.mimeType = in.readString();
        this.progress = in.readInt();
        this.uploadObject = in.readParcelable(BucketUploadObject.class.getClassLoader());
    }

}
