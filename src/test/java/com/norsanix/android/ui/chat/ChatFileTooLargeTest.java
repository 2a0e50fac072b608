/*
 * Checks that a chat attachment over the size limit is refused. A conversation the teacher began
 * is opened, and a 6 MB file made in the app cache is handed back as the picker's result. The test
 * then waits for the refusal dialog and confirms the server still holds only the first message.
 */
package com.norsanix.android.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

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
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatFileTooLargeTest {

    /** A file over 5 MB picked for the chat is refused with a message, and nothing is sent. */
    @Test
    public void largeFileIsRefused() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Hello Asha");

        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.pdf");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // setLength grows the file to 6,291,456 bytes without writing any data. That is above
            // 5 MB whether 5 MB is counted as 5,000,000 or 5,242,880 bytes.
            f.setLength(6L * 1024 * 1024);
        }
        device.click(R.id.attach_button);
        // The picker that the attach button launched is the newest entry in device.outside.
        Intent picker = device.outside.get(device.outside.size() - 1);
        device.answer(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        assertTrue(device.runUntil(() -> device.dialogTexts().contains("Please select a file less than 5MB"), 10000));
        // One text means only the greeting sent by openChatStartedBy reached the server.
        assertEquals(1, servers.chat.texts(teacher.userId, student.userId).size());
    }
}
