/*
 * Requests the answer grid makes of its host: show upload options, open a preview, report a
 * finished upload.
 */
package com.norsanix.android.ui.content.tests;

import com.norsanix.android.parcels.content.TestUploadImageParcel;

import java.util.ArrayList;

public interface IUploadGridCallback {
    void showUploadOptions();
    void openPreview(int position, ArrayList<TestUploadImageParcel> previewAnswers);

    void onUploadFinished();
}
