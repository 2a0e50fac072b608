/*
 * Follows a student's accepted doubt from posting to chat. The test first seeds the servers: it
 * stores a JPEG in servers.storage, has the student post a doubt with that picture's URL as its
 * only attachment, and has the teacher accept the doubt's broadcast. Only then does the device
 * sign in and open InstaHelp. There it opens the accepted doubt's detail, waits until the picture
 * has been fetched from storage, and taps it while a gallery activity is registered to receive the
 * view intent. Finally it opens the chat with the teacher. Each wait needs the screen reached by
 * the step before it.
 */
package com.norsanix.android.ui.instaHelp.doubtDetail;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.norsanix.android.ui.chat.ChatWindowActivity;
import com.norsanix.android.ui.instaHelp.askDoubt.AskDoubtActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A student sees a doubt a teacher accepted in their list, opens it, views its picture and goes to the chat with that teacher. */
@RunWith(RobolectricTestRunner.class)
public class MyDoubtDetailTest {

    @Test
    public void studentOpensAcceptedDoubtAndChatsWithItsTeacher() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        // A real 60x40 bitmap is compressed at quality 90, so storage serves genuine JPEG bytes
        // that the detail screen can load into its ImageView.
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        servers.storage.put("example-public-media", "doubt-1.jpg", jpeg.toByteArray(), "image/jpeg");
        // The URL is built from storage's base URL plus bucket and name, so it is the exact
        // address the app later requests; both the storage log check and the view intent's data
        // are compared against it.
        String image = servers.storage.baseUrl() + "example-public-media/doubt-1.jpg";
        Users.call(servers, student, "POST", "askadoubt", "{\"userId\":" + student.userId
                + ",\"doubtText\":\"What is inertia?\",\"boardId\":\"1\",\"grade\":9,\"attachments\":[\"" + image + "\"]}");
        // Taking the first doubt is only sound because this test posts exactly one.
        String broadcast = servers.insta.doubts.values().iterator().next().broadcastId;
        // The teacher accepts before the student signs in, so the list must already show the
        // accepted state on its first load.
        Users.call(servers, teacher, "PUT", "broadcast/updateStatus/" + broadcast + "?action=ACCEPT", "");

        Device device = new Device();
        Users.signIn(device, student);
        device.pickDrawerItem(R.id.nav_insta_help);
        device.waitFor(AskDoubtActivity.class, 10000);
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Ravi Tester is answering"), 15000));

        device.clickText("What is inertia?");
        assertNotNull(device.waitFor(MyDoubtDetailActivity.class, 10000));
        assertTrue(device.visibleTexts().contains("Ravi Tester is answering"));
        // The drawable stays null until the attachment has been downloaded, so the following wait
        // is what proves the image arrived.
        ImageView picture = device.current().findViewById(R.id.im_attachment);
        assertTrue(device.runUntil(() -> picture.getDrawable() != null, 15000));
        assertTrue(servers.storage.log.contains("GET example-public-media/doubt-1.jpg"));

        // The phone's gallery app shows the picture full size.
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.View");
        IntentFilter images = new IntentFilter(Intent.ACTION_VIEW);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataScheme("http");
        images.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, images);
        device.click(R.id.im_attachment);
        // device.outside collects intents that leave the app; the last one is the gallery intent
        // whose data must equal the stored image's URL.
        assertTrue(device.runUntil(() -> !device.outside.isEmpty(), 10000));
        assertEquals(image, device.outside.get(device.outside.size() - 1).getDataString());
        device.click(R.id.btn_open_chat);
        assertNotNull(device.waitFor(ChatWindowActivity.class, 10000));
        assertTrue(device.runUntil(() -> device.visibleTexts().toString().contains("Ravi"), 10000));
    }
}
