/*
 * Checks that a file attachment whose upload storage refuses ends with the failure icon on its
 * bubble. The student picks a local PDF through the attach flow and storage refuses it. The
 * teacher's room keeps only the opening message, and the storage log must show that the upload was
 * tried.
 */
package com.norsanix.android.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatSendFileFailedTest {

    /** When storage refuses the upload, the file's bubble gets the failure mark and nothing reaches the teacher. */
    @Test
    public void failedUploadMarksTheBubble() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Send me your notes");

        // The file sits in the app's cache directory and begins with a PDF header line, so it
        // reads as a real document.
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.pdf");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("%PDF-1.4 my notes".getBytes("UTF-8"));
        }
        // Set before the attach click, so the refusals are already armed when the upload starts.
        servers.storage.failUploads.set(10);
        device.click(R.id.attach_button);
        // The last outside intent is the picker the attach click launched. Answering it with
        // RESULT_OK and the file's URI plays the user choosing notes.pdf.
        device.answer(device.outside.get(device.outside.size() - 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));

        assertTrue(device.runUntil(() -> {
            // The bubble is looked up by the file's absolute path.
            ImageView mark = (ImageView) ChatScreens.bubble(device, notes.getAbsolutePath()).findViewById(R.id.wait_timer);
            return mark.getVisibility() == View.VISIBLE
                    && shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.message_failure_icon;
        }, 20000));
        // A POST or PUT in the log proves the upload was attempted and refused, not skipped.
        assertTrue(servers.storage.log.stream().anyMatch(line -> line.startsWith("POST") || line.startsWith("PUT")));
        assertEquals(1, servers.chat.texts(teacher.userId, student.userId).size());
    }
}
