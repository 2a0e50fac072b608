package com.norsanix.android.ui.common.fileselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcelable;

import com.norsanix.android.ui.chat.ChatScreens;
import com.norsanix.android.ui.chat.ChatWindowActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: in a chat the student attaches a file through the app's own storage browser (offered in the
 * system chooser): storage, then a folder, then the file, confirmed; the file reaches the chat and is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

    @Test
    public void studentBrowsesStorageAndSendsFile() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        File folder = new File(Environment.getExternalStorageDirectory(), "Documents");
        assertTrue(folder.mkdirs());
        byte[] text = "Chapter 3: forces".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(folder, "notes.txt").toPath(), text);

        Device device = new Device();
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Hello Asha");

        device.click(R.id.attach_button);
        Intent chooser = device.outside.get(device.outside.size() - 1);
        Parcelable[] offered = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Activity storage = device.open((Intent) offered[0]); // the student picks the app's own entry
        assertTrue(storage instanceof StorageSelectionActivity);
        device.click(R.id.primary_storage_layout);
        assertNotNull(device.waitFor(FileChooserActivity.class, 10000));
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Documents"), 10000));
        device.clickText("Documents");
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("notes.txt"), 10000));
        device.clickText("notes.txt");
        assertTrue(device.dialogTexts().contains("Send \"notes.txt\"?"));
        device.clickText("SEND");

        // the chooser hands the pick of the chosen entry back to the chat
        assertNotNull(device.waitFor(ChatWindowActivity.class, 10000));
        device.answer(chooser, shadowOf(storage).getResultCode(), shadowOf(storage).getResultIntent());
        // uploaded, then its address sent to the teacher
        assertTrue(device.runUntil(() -> servers.chat.texts(teacher.userId, student.userId).size() == 2, 20000));
        String url = servers.chat.texts(teacher.userId, student.userId).get(1);
        String[] stored = url.substring(servers.storage.baseUrl().length()).split("/", 2);
        assertArrayEquals(text, servers.storage.get(stored[0], stored[1]).bytes);
    }
}
