package com.norsanix.android.ui.content.tests;

import com.norsanix.android.parcels.content.TestUploadImageParcel;

/**
 * Touch events on a single answer image in the grid.
 */
public interface IUploadImageTouchListener {
    /**
     * A tap on a settled image (no download, upload or retry showing).
     */
    void onImageClick(TestUploadImageParcel item);

    void onRetryClick(TestUploadImageParcel item);

    /**
     * The image has no local copy and may not be downloaded; the entry is dropped.
     */
    void onImageUnavailable(TestUploadImageParcel item);
}
