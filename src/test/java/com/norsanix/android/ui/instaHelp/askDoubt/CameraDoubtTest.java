/*
 * Takes a photo for a doubt through the CameraStandIn shadow, crops it, accepts it and posts the
 * doubt. The preview bitmap's size is read before and after the crop, and the crop must cut a
 * tenth off each side. The test then checks the posted text, a non-empty stored image, and that
 * exactly one picture was taken.
 */
package com.norsanix.android.ui.instaHelp.askDoubt;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.norsanix.android.ui.camera.CameraScreens;
import com.norsanix.host.Device;
import com.norsanix.standin.CameraStandIn;
import com.norsanix.standin.InstaEndpoints;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A student photographs the problem for a doubt and crops the photo (CropImageView stand-in); the cropped
 * photo is uploaded to storage and posted with the doubt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class CameraDoubtTest {

    @Test
    public void croppedPhotoIsUploadedAndPostedWithTheDoubt() {
        StandIns servers = StandIns.get();
        CameraStandIn.install();
        Device device = DoubtFlows.compose(servers, "What is this circuit?");

        device.click(R.id.btn_take_pic);
        CameraScreens.takePicture(device);

        // The photo's size before cropping, kept for the comparison after crop.
        int width = shown(device).getWidth();
        int height = shown(device).getHeight();
        device.click(R.id.crop_text_view);
        // Pressing crop shows the crop preview. btn_positive then applies the crop.
        assertTrue(device.current().findViewById(R.id.crop_image_preview).isShown());
        device.click(R.id.btn_positive);
        // A tenth is cut from each side and truncated to int. For example, 1000 wide gives
        // (int)(1000 × 0.1f) = 100, so 1000 − 200 = 800.
        assertEquals(width - 2 * (int) (width * 0.1f), shown(device).getWidth());
        assertEquals(height - 2 * (int) (height * 0.1f), shown(device).getHeight());

        device.click(R.id.image_accept_button);
        assertNotNull(device.waitFor(ComposeQuestionActivity.class, 20000));
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.im_attachment).isShown(), 10000));

        InstaEndpoints.Doubt doubt = DoubtFlows.post(device, servers);
        assertEquals("What is this circuit?", doubt.doubtText);
        assertTrue(DoubtFlows.postedImage(servers, doubt).bytes.length > 0);
        // Cropping and accepting reuse the one photo; no second picture is taken.
        assertEquals(1, CameraStandIn.picturesTaken);
    }

    /** The photo the preview shows. */
    private static Bitmap shown(Device device) {
        // Read fresh on each call, so after the crop it returns the new bitmap. The cast fails if
        // the preview holds anything other than a BitmapDrawable.
        ImageView preview = device.current().findViewById(R.id.image_preview);
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }
}
