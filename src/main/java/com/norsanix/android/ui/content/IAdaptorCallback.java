/*
 * Lets the image pager report an image it cannot load from any source.
 */
package com.norsanix.android.ui.content;

import com.norsanix.android.parcels.content.TestUploadImageParcel;

public interface IAdaptorCallback {
    void onImageUnavailable(TestUploadImageParcel image);
}
