/*
 * Checks that with auto-download off, a received picture is not fetched by the app, and that
 * tapping it hands the download to the system DownloadManager. The teacher writes first so the
 * student's list has a row. The student turns the setting off before opening the chat, and only
 * then does the teacher send the PNG.
 */
package com.norsanix.android.ui.chat;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.preference.CheckBoxPreference;

import com.norsanix.android.ui.userpreferences.UserSettingsActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatImageSaveTest {

    /** With auto-download off a picture the teacher sends is not fetched; tapping it saves it through the phone's downloads. */
    @Test
    public void tappedPictureIsSavedToDownloads() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        servers.chat.sendAs(teacher, student.userId, "Here is the graph");
        // Waiting until the server holds the text makes sure the teacher's row exists before the
        // student signs in.
        device.runUntil(() -> !servers.chat.texts(teacher.userId, student.userId).isEmpty(), 10000);
        assertNotNull(Users.signIn(device, student));

        device.pickMenuItem(R.id.action_settings);
        UserSettingsActivity settings = device.waitFor(UserSettingsActivity.class, 10000);
        CheckBoxPreference autoDownload = (CheckBoxPreference) settings.findPreference("prefAutoDownload");
        // The setting starts checked, so the single click below turns it off; a click on an
        // unchecked box would turn it on instead.
        assertTrue(device.runUntil(autoDownload::isChecked, 10000));
        device.clickText(autoDownload.getTitle().toString());
        // Going back returns to the home list, where the teacher's row is then tapped.
        settings.onBackPressed();
        String name = teacher.firstName + " " + teacher.lastName;
        assertTrue(device.runUntil(() -> device.visibleTexts().contains(name), 20000));
        device.clickText(name);
        assertNotNull(device.waitFor(ChatWindowActivity.class, 10000));
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Here is the graph"), 20000));

        // An 80 × 60 bitmap compressed to PNG at quality 100 gives real image bytes for the
        // storage to serve.
        Bitmap graph = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        graph.compress(Bitmap.CompressFormat.PNG, 100, png);
        servers.storage.put("example-public-media", "graph.png", png.toByteArray(), "image/png");
        String url = servers.storage.url("example-public-media", "graph.png");
        servers.chat.sendFileAs(teacher, student.userId, url, "image/png");
        // loadedPicture only needs the row's spinner gone, so the row counts as ready even though
        // its image is never downloaded.
        assertTrue(device.runUntil(() -> ChatScreens.loadedPicture(device) != null, 20000));
        ChatScreens.loadedPicture(device).performClick();
        // step lets the work posted by the click run before the download requests are read.
        device.step();

        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        // If the shadow holds no request at index 0, the one at index 1 is read instead.
        ShadowDownloadManager.ShadowRequest saved = shadowOf(request != null ? request : shadowOf(downloads).getRequest(1));
        assertEquals(url, saved.getUri().toString());
        assertTrue(saved.getDestination().toString(), saved.getDestination().toString().endsWith("norsanix/images/graph.png"));
        assertEquals("image/png", saved.getMimeType().toString());
        // No GET in the storage log shows the app never fetched the file itself; only the queued
        // download refers to it.
        assertTrue(!servers.storage.log.contains("GET example-public-media/graph.png"));
    }
}
