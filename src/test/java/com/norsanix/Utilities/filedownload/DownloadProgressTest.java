package com.norsanix.Utilities.filedownload;


import com.norsanix.android.ui.chat.ChatScreens;
import com.norsanix.android.ui.common.DonutProgress;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * Job: a file download shows its progress while it runs (FileDownloadUtility, from a chat's voice clip
 * over a slow network); when it is done the clip can be played. (The plain download: chat's ChatAudioTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadProgressTest {

    @Test
    public void downloadShowsItsProgress() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Listen to the lesson");

        servers.storage.put("example-public-media", "lesson.3gp", new byte[48 * 1024], "audio/3gpp");
        servers.storage.slowDownloadMs = 60; // 1 KB per 60 ms: about 3 s
        servers.chat.sendFileAs(teacher, student.userId, servers.storage.url("example-public-media", "lesson.3gp"), "audio/3gpp");
        assertTrue(device.runUntil(() -> ChatScreens.clipControlShown(device, R.id.audio_download), 20000));
        ChatScreens.rowShowing(device, R.id.audio_layout).findViewById(R.id.audio_download).performClick();
        assertTrue(device.runUntil(() -> {
            DonutProgress progress = ChatScreens.rowShowing(device, R.id.audio_layout).findViewById(R.id.audio_progress_bar);
            return progress.isShown() && progress.getProgress() > 0 && progress.getProgress() < 100;
        }, 20000));
        assertTrue(device.runUntil(() -> ChatScreens.clipControlShown(device, R.id.play_audio_message), 20000));
        servers.storage.slowDownloadMs = 0;
    }
}
