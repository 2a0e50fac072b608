/*
 * Opens a chat a teacher started, records every media player Robolectric creates, and sends a
 * voice clip that storage does not hold yet. The clip then goes through a failed download, a slow
 * download cancelled midway, a fast download, play, a seek to the middle and a pause. Each step is
 * checked through the audio row's visible control or the shadow player's state.
 */
package com.norsanix.android.ui.chat;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatAudioPlaybackTest {

    /**
     * A voice clip's download fails while it isn't on storage, and a slow one is cancelled (nothing kept); downloaded
     * it plays, seeks to the middle and pauses there.
     */
    @Test
    public void voiceClipDownloadFailsIsCancelledPlaysSeeksAndPauses() throws Exception {
        StandIns servers = StandIns.get();
        // the phone's player: every clip is a minute long; the chat's player is the one made with the chat screen
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each created shadow is appended, so the last entry in the list is the newest player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Listen to the lesson");
        ShadowMediaPlayer speaker = players.get(players.size() - 1);

        servers.chat.sendFileAs(teacher, student.userId, servers.storage.url("example-public-media", "lesson.3gp"), "audio/3gpp");
        assertTrue(device.runUntil(() -> ChatScreens.clipControlShown(device, R.id.audio_download), 20000));
        // not on storage yet: the download fails and is offered again
        tap(device, R.id.audio_download);
        assertTrue(device.runUntil(() -> servers.storage.log.contains("GET example-public-media/lesson.3gp")
                && ChatScreens.clipControlShown(device, R.id.audio_download), 10000));

        servers.storage.put("example-public-media", "lesson.3gp", new byte[8192], "audio/3gpp");
        // At 300 ms per kilobyte, the 8 KB clip would take about 8 × 300 = 2.4 seconds.
        servers.storage.slowDownloadMs = 300;
        tap(device, R.id.audio_download);
        // Checked without waiting: the cancel control shows right after the tap, while the slow
        // download is still running.
        assertTrue(ChatScreens.clipControlShown(device, R.id.audio_download_cancel));
        tap(device, R.id.audio_download_cancel);
        File saved = new File(AppUtils.getAudioFilePath(), "lesson.3gp");
        assertTrue(device.runUntil(() -> ChatScreens.clipControlShown(device, R.id.audio_download) && !saved.exists(), 10000));
        // Sleeping 3 seconds outlasts the 2.4 seconds a still-running download would need, so a
        // file that is still absent after the next step means the cancel stopped it.
        Thread.sleep(3000);
        device.step();
        assertFalse(saved.exists());
        assertTrue(ChatScreens.clipControlShown(device, R.id.audio_download));

        servers.storage.slowDownloadMs = 0;
        tap(device, R.id.audio_download);
        assertTrue(device.runUntil(() -> ChatScreens.clipControlShown(device, R.id.play_audio_message), 20000));
        tap(device, R.id.play_audio_message);
        assertTrue(device.runUntil(() -> speaker.getState() == ShadowMediaPlayer.State.STARTED, 10000));
        assertTrue(ChatScreens.clipControlShown(device, R.id.pause_audio_message));

        SeekBar seekBar = (SeekBar) ChatScreens.rowShowing(device, R.id.audio_layout).findViewById(R.id.audio_seek_bar);
        drag(seekBar, 0.5f);
        device.step();
        // playing on from the middle of the 60-second clip (the clock moves while the host runs)
        assertTrue(device.runUntil(() -> speaker.getState() == ShadowMediaPlayer.State.STARTED
                && speaker.getCurrentPositionRaw() >= 29400 && speaker.getCurrentPositionRaw() < 33000, 10000));

        tap(device, R.id.pause_audio_message);
        assertTrue(ChatScreens.clipControlShown(device, R.id.play_audio_message));
        assertFalse(speaker.getState() == ShadowMediaPlayer.State.STARTED);
        // 52 with a delta of 3, so any paused position from 49 to 55 passes.
        assertEquals(52, ((SeekBar) ChatScreens.rowShowing(device, R.id.audio_layout).findViewById(R.id.audio_seek_bar)).getProgress(), 3);
    }

    /**
     * Clicks a control inside the audio row, then steps the device once so the click's effects run
     * before the next check.
     */
    private static void tap(Device device, int control) {
        ChatScreens.rowShowing(device, R.id.audio_layout).findViewById(control).performClick();
        device.step();
    }

    /** A finger drags the seek bar's thumb from its start to the fraction of its track. */
    private static void drag(SeekBar seekBar, float fraction) {
        // Only the width inside the padding is the thumb's track; with a width of 200 and padding
        // of 10 on each side, the track is 180, and a fraction of 0.5 gives x = 10 + 90 = 100.
        int track = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        float y = seekBar.getHeight() / 2f;
        float x = seekBar.getPaddingLeft() + track * fraction;
        // Down, move and up share one down time and come 50 ms apart, as in a real drag; the
        // vertical middle keeps the touch on the bar.
        long t = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seekBar.getPaddingLeft(), y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }
}
