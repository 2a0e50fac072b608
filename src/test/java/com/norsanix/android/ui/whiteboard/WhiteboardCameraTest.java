/*
 * Drives the board's camera button through taking and accepting a picture, then checks on the
 * teacher's side that the board sent an image item whose source lies under the storage server's
 * base URL, and that storage holds exactly one file.
 */
package com.norsanix.android.ui.whiteboard;

import com.norsanix.android.ui.camera.CameraScreens;
import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.standin.CameraStandIn;
import com.norsanix.standin.SessionPeer;
import com.norsanix.student.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class WhiteboardCameraTest {

    /** A photo taken from the board is uploaded and reaches the teacher's board. */
    @Test
    public void cameraPhotoReachesTheTeachersBoard() throws Exception {
        CameraStandIn.install();
        SessionFlow flow = new SessionFlow().signIn();
        SessionPeer teacher = flow.joinWithTeacher();

        SessionFlow.tapToolMenu(flow.device, R.id.wb_image_fab_menu);
        flow.device.click(R.id.wb_camera_fab);
        CameraScreens.takePicture(flow.device);
        flow.device.click(R.id.image_accept_button);
        assertNotNull(flow.device.waitFor(WhiteBoardActivity.class, 20000));

        assertTrue(flow.device.runUntil(() -> teacher.last("whiteboard", "CREATE") != null, 30000));
        JSONObject image = teacher.last("whiteboard", "CREATE").getJSONObject("data");
        assertEquals("IMAGE", image.getString("t"));
        assertTrue(image.getString("src"), image.getString("src").startsWith(flow.servers.storage.baseUrl()));
        // Counting the stored files checks that one accepted picture led to exactly one upload.
        assertEquals(1, flow.servers.storage.files.size());
    }
}
