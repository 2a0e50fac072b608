/*
 * Holds the view and model contracts for the uploadable image. The presenter reads images from
 * View.onSetImageObservable, hands each new one to Model.uploadImageAttachment, and reports
 * progress back through the View's setImageUpload methods.
 */
package com.norsanix.android.ui.common.uploadableImageView;

import com.norsanix.Utilities.fileupload.IFileUploadCallBack;
import com.norsanix.android.ui.base.ContextWrapperView;
import com.norsanix.android.ui.common.multipleimageselect.Image;

import rx.Observable;

public final class UploadableImageViewMVP {

    public interface View extends ContextWrapperView {
        void setImage(Image image);

        void setImageUploadBegin();

        void setImageUploadSuccess(String uploadUrl);

        void setImageUploadFailed();

        void uploadImage(Image image);

        void clear();

        /**
         * Emits the images passed to uploadImage, without nulls.
         */
        Observable<Image> onSetImageObservable();

    }

    public interface Model {
        /**
         * Results arrive only through the callback, possibly on another thread.
         */
        void uploadImageAttachment(Image image, IFileUploadCallBack iFileUploadCallBack);
    }
}
