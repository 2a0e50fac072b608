package com.norsanix.android.ui.common.multipleimageselect;

import android.widget.GridView;

import com.norsanix.host.Device;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The gallery screens as a user works them (the pictures are MediaStoreStandIn's). */
public final class GalleryScreens {

    private GalleryScreens() {
    }

    /** In the gallery the app opened: opens the "Camera" album, picks the images at these positions and confirms. */
    public static void pick(Device device, int... positions) {
        assertNotNull(device.waitFor(AlbumSelectActivity.class, 10000));
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Camera"), 10000));
        device.clickListItem(0);
        assertNotNull(device.waitFor(ImageSelectActivity.class, 10000));
        assertTrue(device.runUntil(() -> Device.find(device.current().getWindow().getDecorView(), GridView.class).getAdapter().getCount() > 0, 10000));
        for (int position : positions) {
            device.clickListItem(position);
        }
        device.pickMenuItem(android.R.id.button1);
    }
}
