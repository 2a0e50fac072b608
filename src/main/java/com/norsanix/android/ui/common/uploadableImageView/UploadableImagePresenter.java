/*
 * Connects the view's stream of images to the upload model. Each image the view emits that differs
 * from the last one sent starts an upload. The upload callbacks then drive the view's begin,
 * failure and success states. The image field holds the last image sent for upload. It is set
 * right after the model is called and cleared on upload failure or by clearImage. The view is read
 * through getView both when attaching and in every callback.
 */
package com.norsanix.android.ui.common.uploadableImageView;

import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.fileupload.IFileUploadCallBack;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.common.multipleimageselect.Image;

import rx.android.schedulers.AndroidSchedulers;

public class UploadableImagePresenter extends BasePresenter<UploadableImageViewMVP.View> {

    private static final String TAG = UploadableImagePresenter.class.getSimpleName();

    UploadableImageViewMVP.Model model;

    private Image image;

    public UploadableImagePresenter(UploadableImageViewMVP.Model model) {
        this.model = model;
    }

    @Override
    public void attachView(UploadableImageViewMVP.View view) {
        super.attachView(view);

        // startUpload runs in doOnNext on whatever thread emits, before the switch to the main
        // thread. The subscriber itself does nothing. Any error in the chain goes to handleError
        // and ends the subscription, so later images are no longer uploaded.
        subscriptions.add(getView().onSetImageObservable()
                .filter(this::isNewImage)
                .doOnNext(this::startUpload)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UploadableImagePresenter::onImageAccepted, this::handleError)
        );
    }

    /**
     * An image equal to the last one uploaded is skipped, so sending the same image again does not
     * start a second upload. A failed upload or a cleared view forgets it, so it can be sent again.
     */
    final Boolean isNewImage(Image image) {
        // Uses Image.equals, so an equal but separate Image instance also counts as a repeat.
        return this.image == null || !this.image.equals(image);
    }

    final void startUpload(Image image) {
        model.uploadImageAttachment(image, new FileUploadCallBack());
        // Recorded so that isNewImage skips this image if it is emitted again.
        this.image = image;
    }

    // The upload is already started before observing; nothing more to do per image.
    static void onImageAccepted(Image image) {}

    final void clearImage() {
        this.image = null;
    }

    /**
     * Receives upload events from the model and forwards them to the view. The view posts each
     * state change to its own thread.
     */
    class FileUploadCallBack implements IFileUploadCallBack {

        @Override
        public void onFileUploadInitialized(String s) {
            Log.vf(TAG, "::onFileUploadInitialized:: identifier = [" + s + "]");
            getView().setImageUploadBegin();
        }

        @Override
        public void onFileUploadFailure(String s) {
            Log.vf(TAG, "::onFileUploadFailure:: identifier = [" + s + "]");
            // Forgetting the image lets the same image start a new upload when it is sent again.
            clearImage();
            getView().setImageUploadFailed();
        }

        @Override
        public void onFileUploadSuccess(String path) {
            Log.vf(TAG, "::onFileUploadSuccess:: identifier = [" + path + "]");
            // The public URL is the cloud base URL, then the public bucket, then "/" and the
            // returned path. For example, path "a/b.jpg" ends the URL with "/a/b.jpg".
            String fileURL = ServerAddresses.GOOGLE_CLOUD_URL + ServerAddresses.GOOGLE_CLOUD_PUBLIC_BUCKET + "/" + path;
            Log.vf(TAG, "::onFileUploadSuccess:: url: %s", fileURL);
            getView().setImageUploadSuccess(fileURL);
        }

        @Override
        public void updateFileUploadProgress(String s, int i) {
            // Progress is only logged; the view shows an indeterminate state until success or
            // failure.
            Log.vf(TAG, "::updateFileUploadProgress:: identifier = [" + s + "], bytesTransferred = [" + i + "]");
        }
    }
}
