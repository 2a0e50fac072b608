/*
 * Takes a photo for a doubt through the CameraStandIn shadow, then opens it on the doodle board,
 * draws one stroke and posts the doubt. The last check compares the stored JPEG's width and height
 * with the board's. That shows the uploaded picture is the board as drawn on, not the photo at its
 * own size.
 */
package com.norsanix.android.ui.instaHelp.askDoubt;

import android.view.View;
import android.view.ViewGroup;

import com.norsanix.android.ui.camera.CameraScreens;
import com.norsanix.android.ui.doodleview.DrawingViewActivity;
import com.norsanix.host.Device;
import com.norsanix.standin.CameraStandIn;
import com.norsanix.standin.InstaEndpoints;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A student photographs the problem and chooses to annotate it: the photo opens on the doodle board, the
 * student marks it, and the annotated picture is uploaded to storage and posted with the doubt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class AnnotatedDoubtTest {

    @Test
    public void annotatedPhotoIsUploadedAndPostedWithTheDoubt() {
        StandIns servers = StandIns.get();
        // Installed before compose, so the camera screen finds it when btn_take_pic is pressed.
        CameraStandIn.install();
        Device device = DoubtFlows.compose(servers, "Which angle is marked here?");

        device.click(R.id.btn_take_pic);
        CameraScreens.takePicture(device);
        device.click(R.id.image_annotate_image_button);

        DrawingViewActivity annotate = device.waitFor(DrawingViewActivity.class, 20000);
        assertNotNull(annotate);
        // One child on the board's attachment layout: the photo just taken.
        assertEquals(1, ((ViewGroup) annotate.findViewById(R.id.attachment_layout)).getChildCount());
        View board = annotate.findViewById(R.id.zoom_drag_layout);
        // Draws from (40,40) to (200,160). DoodleDoubtTest.stroke sends a down, a move at the
        // midpoint (120,100), and an up.
        DoodleDoubtTest.stroke(board, 40, 40, 200, 160);
        device.click(R.id.doodle_done_button);
        assertNotNull(device.waitFor(ComposeQuestionActivity.class, 20000));
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.im_attachment).isShown(), 10000));

        InstaEndpoints.Doubt doubt = DoubtFlows.post(device, servers);
        // DoubtFlows.size decodes only the JPEG's bounds, so this compares the two sizes without
        // decoding the whole image.
        assertArrayEquals(new int[]{board.getWidth(), board.getHeight()},
                DoubtFlows.size(DoubtFlows.postedImage(servers, doubt)));
    }
}
