/*
 * Callbacks the answer preview raises when a sheet is deleted, dropped as unavailable, or closed.
 */
package com.norsanix.android.ui.content.tests;

import com.norsanix.android.parcels.content.TestUploadImageParcel;

public interface IAnswerPreviewCallback {

    void onPreviewImageDeleted(TestUploadImageParcel imageUrl);
    void closePreview();

    void onAdapterImageDeleted(TestUploadImageParcel item);
}
