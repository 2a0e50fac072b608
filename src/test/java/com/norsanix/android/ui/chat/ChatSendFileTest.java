package com.norsanix.android.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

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

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatSendFileTest {

    /** A file picked for the chat is uploaded to storage and its link reaches the teacher; the bubble is marked sent. */
    @Test
    public void pickedFileIsUploadedAndSent() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Send me your notes");

        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.pdf");
        byte[] bytes = "%PDF-1.4 my notes".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write(bytes);
        }
        device.click(R.id.attach_button);
        Intent picker = device.outside.get(device.outside.size() - 1);
        device.answer(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));

        assertTrue(device.runUntil(() -> servers.chat.texts(teacher.userId, student.userId).size() == 2, 20000));
        String url = servers.chat.texts(teacher.userId, student.userId).get(1);
        String[] stored = url.substring(servers.storage.baseUrl().length()).split("/", 2);
        assertArrayEquals(bytes, servers.storage.get(stored[0], stored[1]).bytes);
        assertTrue(stored[1].endsWith("notes.pdf"));
        assertTrue(device.runUntil(() ->
                ChatScreens.bubble(device, url).findViewById(R.id.wait_timer).getVisibility() == View.GONE, 10000));
    }
}
