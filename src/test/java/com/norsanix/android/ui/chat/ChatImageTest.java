/*
 * Checks the default path for a received picture: the app downloads it, shows it once loaded and
 * keeps a copy under AppUtils.getImageFilePath(). A tap then sends an ACTION_VIEW intent whose
 * content URI resolves to that kept copy. The storage log proves the fetch, and a content resolver
 * query proves by name and size that the URI points at the kept file.
 */
package com.norsanix.android.ui.chat;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.OpenableColumns;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatImageTest {

    /** A picture the teacher sends shows in the chat and is kept on the phone; a tap shows the kept picture in the phone's viewer. */
    @Test
    public void receivedPictureIsShownKeptAndViewed() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Here is the graph");

        Bitmap graph = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        // Filling the bitmap with one opaque colour gives it non-empty pixels to encode.
        graph.eraseColor(0xff228833);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        graph.compress(Bitmap.CompressFormat.PNG, 100, png);
        servers.storage.put("example-public-media", "graph.png", png.toByteArray(), "image/png");
        String url = servers.storage.url("example-public-media", "graph.png");
        servers.chat.sendFileAs(teacher, student.userId, url, "image/png");

        File kept = new File(AppUtils.getImageFilePath(), "graph.png");
        // Both conditions are polled together, so the test waits for whichever comes last: the
        // shown picture or the kept file.
        assertTrue(device.runUntil(() -> ChatScreens.loadedPicture(device) != null && kept.exists(), 20000));
        assertTrue(servers.storage.log.contains("GET example-public-media/graph.png"));

        // The count before the tap is the index the viewer intent gets, so the check below reads
        // exactly the intent added by the tap.
        int opened = device.outside.size();
        ChatScreens.loadedPicture(device).performClick();
        device.step();
        assertEquals(opened + 1, device.outside.size());
        Intent view = device.outside.get(opened);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // the viewer app reads the kept picture through the app's file provider, with leave to read it
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the URI returns one row whose display name and size must match the kept file,
        // for example graph.png and its length in bytes.
        try (Cursor shown = device.current().getContentResolver().query(view.getData(), null, null, null, null)) {
            assertTrue(shown.moveToFirst());
            assertEquals(kept.getName(), shown.getString(shown.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(kept.length(), shown.getLong(shown.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
