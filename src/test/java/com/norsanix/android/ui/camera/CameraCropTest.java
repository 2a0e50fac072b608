package com.norsanix.android.ui.camera;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.norsanix.android.ui.instaHelp.askDoubt.AskDoubtActivity;
import com.norsanix.android.ui.instaHelp.askDoubt.ComposeQuestionActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.CameraStandIn;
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
 * Job: for a doubt the student photographs the problem and crops the photo (CropImageView stand-in);
 * the cropped picture comes back to the doubt. (Annotating a photo: chat's ChatSendAnnotatedPhotoTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class CameraCropTest {

    @Test
    public void studentCropsPhotoForDoubt() {
        StandIns servers = StandIns.get();
        CameraStandIn.install();
        Device device = new Device();
        Users.signIn(device, Users.account(servers, "STUDENT", "Asha"));
        device.pickDrawerItem(R.id.nav_insta_help);
        device.waitFor(AskDoubtActivity.class, 10000);
        device.click(R.id.view_doubt_box);
        device.waitFor(ComposeQuestionActivity.class, 10000);
        device.click(R.id.btn_take_pic);
        assertNotNull(device.waitFor(CameraActivity.class, 10000));
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.take_picture_button).isEnabled(), 10000));
        device.click(R.id.take_picture_button);
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.image_preview_layout).isShown(), 10000));

        int width = shown(device).getWidth();
        int height = shown(device).getHeight();
        device.click(R.id.crop_text_view);
        assertTrue(device.current().findViewById(R.id.crop_image_preview).isShown());
        device.click(R.id.btn_positive);
        assertEquals(width - 2 * (int) (width * 0.1f), shown(device).getWidth());
        assertEquals(height - 2 * (int) (height * 0.1f), shown(device).getHeight());

        device.click(R.id.image_accept_button);
        assertNotNull(device.waitFor(ComposeQuestionActivity.class, 20000));
        assertTrue(device.current().findViewById(R.id.im_attachment).isShown());
        assertEquals(1, CameraStandIn.picturesTaken);
    }

    /** The photo the preview shows. */
    private static Bitmap shown(Device device) {
        ImageView preview = device.current().findViewById(R.id.image_preview);
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }
}
