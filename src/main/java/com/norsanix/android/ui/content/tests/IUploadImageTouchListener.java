package com.norsanix.android.ui.content.tests;

import com.norsanix.android.parcels.content.TestUploadImageParcel;

/**
 * Touch events on a single answer image in the grid.
 */
public interface IUploadImageTouchListener {
    void onImageClick(TestUploadImageParcel item);

    void onImageLongClick(TestUploadImageParcel item);

    /**
     * Removal request for one image.
     */
    void onImageRemove(TestUploadImageParcel item);
}
