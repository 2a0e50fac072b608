// Stand-in for the phone's microphone and audio encoder behind android.media.MediaRecorder under
// Robolectric: Robolectric's recorder shadow keeps the recorder's state but writes nothing, so this
// one writes what was "heard" (clip, a few bytes of 3GPP/AMR data) to the output file on stop(), as
// the encoder would, and tells the media framework (ShadowMediaPlayer) the clip's length so the file
// plays back. Use it with @Config(shadows = MicrophoneStandIn.class).
package com.norsanix.standin;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;

@Implements(MediaRecorder.class)
public class MicrophoneStandIn extends ShadowMediaRecorder {

    /** The encoded sound the next recording stores. */
    public static byte[] clip = "#!AMR\n recorded voice".getBytes();
    /** The length of the recorded clip, as a player reports it. */
    public static int clipMs = 3000;
    /** The file the last recording was written to. */
    public static String lastRecording;

    @Implementation
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(clip);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        lastRecording = getOutputPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lastRecording), new ShadowMediaPlayer.MediaInfo(clipMs, 0));
    }
}
