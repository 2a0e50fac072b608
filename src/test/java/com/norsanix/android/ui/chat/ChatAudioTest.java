/*
 * Opens a chat the teacher started, stores a 4 KB clip and has the teacher send its URL. It then
 * taps download in the audio row and checks that the play control appears and that storage served
 * the file.
 */
package com.norsanix.android.ui.chat;


import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatAudioTest {

    /** A voice clip the teacher sends shows with a download button; downloading it from storage makes it playable. */
    @Test
    public void receivedAudioClipIsDownloadedAndPlayable() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Listen to this");

        // Stored before it is sent, so the first download tap can succeed.
        servers.storage.put("example-public-media", "chat_1_clip.3gp", new byte[4096], "audio/3gpp");
        servers.chat.sendFileAs(teacher, student.userId, servers.storage.url("example-public-media", "chat_1_clip.3gp"), "audio/3gpp");
        // Waits until the received clip's row offers its download control.
        assertTrue(device.runUntil(() -> ChatScreens.clipControlShown(device, R.id.audio_download), 20000));
        ChatScreens.rowShowing(device, R.id.audio_layout).findViewById(R.id.audio_download).performClick();
        assertTrue(device.runUntil(() -> ChatScreens.clipControlShown(device, R.id.play_audio_message), 20000));
        // The storage log records the GET, so the download really went to storage.
        assertTrue(servers.storage.log.contains("GET example-public-media/chat_1_clip.3gp"));
    }
}
