/*
 * Answer-image grid controller: initialized with optional gallery images, fed camera or gallery
 * images, refreshed after deletions, and driven by host start, stop, save and destroy.
 */
package com.norsanix.android.ui.content.tests;

import android.os.Bundle;

import com.norsanix.android.ui.common.multipleimageselect.Image;

import java.util.ArrayList;
import java.util.List;

public interface IUploadGridLayoutController {
    void initialize(Bundle savedInstanceState, ArrayList<Image> imagesFromGallery);

    void addImage(Image image);

    void refreshImages();

    void onStart();

    void onStop();

    void saveState(Bundle savedInstanceState);

    void addImages(List<Image> images);

    void onDestroy();
}
