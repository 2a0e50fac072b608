/*
 * Checks the camera path of a chat, with CameraStandIn installed as a shadow. The student takes
 * and accepts a picture and returns to the chat window. The second text in the teacher's room must
 * then point at a stored file with a JPEG content type whose bytes decode as an image.
 */
package com.norsanix.android.ui.chat;

import android.graphics.BitmapFactory;

import com.norsanix.android.ui.camera.CameraScreens;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.CameraStandIn;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.standin.StorageStandIn;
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
public class ChatSendPhotoTest {

    /** From the chat the student takes a photo and accepts it: it is uploaded and its link reaches the teacher. */
    @Test
    public void cameraPhotoIsUploadedAndSent() throws Exception {
        StandIns servers = StandIns.get();
        // Installed before the Device opens any screen, so the camera the app reaches is this one.
        CameraStandIn.install();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Show me the figure");

        device.click(R.id.camera_button);
        CameraScreens.takePicture(device);
        device.click(R.id.image_accept_button);
        // Accepting must close the camera screens and bring back ChatWindowActivity within 20 s.
        assertNotNull(device.waitFor(ChatWindowActivity.class, 20000));

        // Two texts: the teacher's opener at index 0 and the photo's link at index 1.
        assertTrue(device.runUntil(() -> servers.chat.texts(teacher.userId, student.userId).size() == 2, 30000));
        StorageStandIn.StoredFile photo = ChatScreens.stored(servers, servers.chat.texts(teacher.userId, student.userId).get(1));
        assertEquals("image/jpeg", photo.contentType);
        // A non-null decode proves the stored bytes are a real bitmap, not just labelled
        // image/jpeg.
        assertNotNull(BitmapFactory.decodeByteArray(photo.bytes, 0, photo.bytes.length));
    }
}
