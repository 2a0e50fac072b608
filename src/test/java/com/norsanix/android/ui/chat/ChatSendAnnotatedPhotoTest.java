/*
 * Checks the camera-then-annotate path from an open chat. The photo taken with
 * CameraScreens.takePicture opens on the doodle board as its only attachment, and pressing done
 * returns to the chat and sends it. The result is read from the server: the second text in the
 * conversation is the upload's link, and storage must hold that file as image/jpeg.
 */
package com.norsanix.android.ui.chat;

import android.view.ViewGroup;

import com.norsanix.android.ui.camera.CameraScreens;
import com.norsanix.android.ui.doodleview.DrawingViewActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.CameraStandIn;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class ChatSendAnnotatedPhotoTest {

    /** The student photographs, chooses to mark the photo up: it opens on the doodle board, and the marked photo is sent. */
    @Test
    public void annotatedPhotoIsUploadedAndSent() throws Exception {
        StandIns servers = StandIns.get();
        CameraStandIn.install();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Mark the angle");

        device.click(R.id.camera_button);
        CameraScreens.takePicture(device);
        device.click(R.id.image_annotate_image_button);
        DrawingViewActivity board = device.waitFor(DrawingViewActivity.class, 20000);
        assertNotNull(board);
        // One child in attachment_layout means the photo, and nothing else, was placed on the
        // board.
        assertEquals(1, ((ViewGroup) board.findViewById(R.id.attachment_layout)).getChildCount());
        device.click(R.id.doodle_done_button);
        assertNotNull(device.waitFor(ChatWindowActivity.class, 20000));

        // Two texts are the teacher's opening line plus the link sent for the marked photo.
        assertTrue(device.runUntil(() -> servers.chat.texts(teacher.userId, student.userId).size() == 2, 30000));
        assertEquals("image/jpeg", ChatScreens.stored(servers, servers.chat.texts(teacher.userId, student.userId).get(1)).contentType);
    }
}
