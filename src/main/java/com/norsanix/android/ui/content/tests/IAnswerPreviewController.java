/*
 * Lifecycle of the answer preview: bind views once with initialize, open with showPreview, persist
 * with saveState.
 */
package com.norsanix.android.ui.content.tests;

import android.os.Bundle;

import com.norsanix.android.parcels.content.TestUploadImageParcel;

import java.util.ArrayList;

public interface IAnswerPreviewController {
    void initialize(Bundle savedInstanceState);

    void showPreview(int position, ArrayList<TestUploadImageParcel> previewAnswers);

    void saveState(Bundle savedInstanceState);
}
