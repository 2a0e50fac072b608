/*
 * Checks voice clip sending: the student opens the audio option, records, stops and sends. The
 * test then finds the upload through the second message's link. The stored bytes must equal
 * MicrophoneStandIn.clip, and the message data must name an audio MIME type.
 */
package com.norsanix.android.ui.chat;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.MicrophoneStandIn;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.standin.StorageStandIn;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicrophoneStandIn.class)
public class ChatSendAudioTest {

    /** From the chat options the student records a voice clip and sends it: it is uploaded and its link reaches the teacher. */
    @Test
    public void recordedClipIsUploadedAndSent() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Explain it in a voice note");

        ChatScreens.chooseOption(device, R.id.chat_audio_layout);
        // The clicks below need audio_button on screen, so the test polls until the button is
        // found and shown.
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.audio_button) != null
                && device.current().findViewById(R.id.audio_button).isShown(), 10000));
        // Tap to record, tap stop, then tap audio_button again, which sends the finished clip.
        device.click(R.id.audio_button);
        device.click(R.id.stop_audio_record_button);
        device.click(R.id.audio_button);

        assertTrue(device.runUntil(() -> servers.chat.texts(teacher.userId, student.userId).size() == 2, 30000));
        StorageStandIn.StoredFile clip = ChatScreens.stored(servers, servers.chat.texts(teacher.userId, student.userId).get(1));
        assertArrayEquals(MicrophoneStandIn.clip, clip.bytes);
        // The message's data field is itself a JSON string, so it is parsed a second time to reach
        // mimeType. Only the audio prefix is checked, so any audio subtype passes.
        String sentType = new com.google.gson.JsonParser().parse(servers.chat.room(teacher.userId, student.userId)
                .messages.get(1).get("data").getAsString()).getAsJsonObject().get("mimeType").getAsString();
        assertTrue(sentType, sentType.startsWith("audio"));
    }
}
