/*
 * Checks that a doodle carrying a gallery picture is uploaded and sent. The media store gets one
 * blue image before the chat opens. The student opens the doodle board from the chat options, adds
 * that image through the gallery tool and presses done. The test then expects a second message
 * whose link leads to a stored JPEG that decodes as a bitmap.
 */
package com.norsanix.android.ui.chat;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;

import com.norsanix.android.ui.common.multipleimageselect.GalleryScreens;
import com.norsanix.android.ui.doodleview.DrawingViewActivity;
import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.MediaStoreStandIn;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.standin.StorageStandIn;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatSendDoodleTest {

    /**
     * From the chat options the student opens the doodle board, puts a gallery picture on it and sends the board:
     * the drawing is uploaded and its link reaches the teacher.
     */
    @Test
    public void doodleWithGalleryImageIsUploadedAndSent() throws Exception {
        StandIns servers = StandIns.get();
        MediaStoreStandIn.install();
        // Both storage permissions are granted up front so the gallery can list the added image
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreStandIn.addImage(RuntimeEnvironment.getApplication(), "Camera", "triangle.jpg", Color.BLUE);
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Draw the triangle");

        ChatScreens.chooseOption(device, R.id.chat_doodle_layout);
        DrawingViewActivity doodle = device.waitFor(DrawingViewActivity.class, 10000);
        assertNotNull(doodle);
        SessionFlow.tapToolMenu(device, R.id.wb_image_fab_menu);
        device.click(R.id.wb_gallery_fab);
        // Index 0 picks the first gallery entry, the image added above.
        GalleryScreens.pick(device, 0);
        assertNotNull(device.waitFor(DrawingViewActivity.class, 10000));
        // One child on attachment_layout shows the picked image landed on the board before it is
        // sent.
        assertEquals(1, ((ViewGroup) doodle.findViewById(R.id.attachment_layout)).getChildCount());
        device.click(R.id.doodle_done_button);
        assertNotNull(device.waitFor(ChatWindowActivity.class, 20000));

        assertTrue(device.runUntil(() -> servers.chat.texts(teacher.userId, student.userId).size() == 2, 30000));
        StorageStandIn.StoredFile board = ChatScreens.stored(servers, servers.chat.texts(teacher.userId, student.userId).get(1));
        assertEquals("image/jpeg", board.contentType);
        // Decoding to a non-null bitmap shows the uploaded bytes are a readable image, not just a
        // JPEG label.
        assertNotNull(BitmapFactory.decodeByteArray(board.bytes, 0, board.bytes.length));
    }
}
