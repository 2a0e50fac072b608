package com.norsanix.android.ui.camera;

import com.norsanix.host.Device;
import com.norsanix.student.R;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The camera screen as a user works it (the camera is CameraStandIn). */
public final class CameraScreens {

    private CameraScreens() {
    }

    /** On the camera screen the app opened: waits for the camera, takes a picture and waits for its preview. */
    public static void takePicture(Device device) {
        assertNotNull(device.waitFor(CameraActivity.class, 10000));
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.take_picture_button).isEnabled(), 10000));
        device.click(R.id.take_picture_button);
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.image_preview_layout).isShown(), 10000));
    }
}
