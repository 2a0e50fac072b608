/*
 * Uploads an image's file to a fixed public bucket through the FileUploadUtility singleton. It
 * sends the file's MIME type and uses the image's unique name as the remote name. Results and
 * progress come back only through the given callback.
 */
package com.norsanix.android.ui.common.uploadableImageView;

import com.norsanix.Utilities.FileUtils;
import com.norsanix.Utilities.fileupload.FileUploadUtility;
import com.norsanix.Utilities.fileupload.IFileUploadCallBack;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ui.common.multipleimageselect.Image;

import java.io.File;

public class UploadableImageService implements UploadableImageViewMVP.Model {

    private static final String TAG = UploadableImageService.class.getSimpleName();

    @Override
    public void uploadImageAttachment(Image image, IFileUploadCallBack iFileUploadCallBack) {
        FileUploadUtility utility = FileUploadUtility.getInstance();
        // Expects image.path to be set; UploadableImageView.setImage rejects images without one.
        File file = new File(image.path);
        String mime = FileUtils.getMimeType(file);
        String uniqueName = image.uniqueName;
        Log.vf(TAG, "::uploadImageAttachment:: File: %s %nMime: %s %nBucket: %s %nUnique Filename: %s", file, mime, "example-public-media", uniqueName);
        utility.uploadFileToBucket(file, mime, "example-public-media", uniqueName, iFileUploadCallBack);
    }
}
