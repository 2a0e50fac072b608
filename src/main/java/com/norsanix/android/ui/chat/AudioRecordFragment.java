/*
 * Records microphone audio to a file, lets the user play it back, then hands the file path to the
 * host activity or deletes it. The audio button starts a MediaRecorder, the stop button finishes
 * the file and prepares a MediaPlayer on it, and the same audio button, now labelled SEND, passes
 * the path on. The recorder, player, audioFile and hasRecording fields are the shared state that
 * the click listeners move between these stages. The host must implement
 * OnFragmentInteractionListener, which is bound in onAttach and told about each stage.
 */
package com.norsanix.android.ui.chat;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.student.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecordFragment extends Fragment {
    private static final String logTag = AudioRecordFragment.class.getSimpleName();

    private OnFragmentInteractionListener listener;

    private Button cancelButton;
    /**
     * Set only after a successful stop and cleared by send or cancel; it decides whether the audio
     * button records or sends.
     */
    private boolean hasRecording;
    private Button audioButton;
    private Button stopButton;
    /**
     * Non-null only while a recording is running; every stop, failure and onDestroy path releases
     * it and sets it to null.
     */
    private MediaRecorder recorder;
    /**
     * Path of the latest recording; sending keeps the file on disk, and only cancel deletes it.
     */
    private File audioFile;
    private Button playPauseButton;

    /**
     * Created after a successful stop; stays null if prepare failed, and is released on send,
     * cancel or destroy.
     */
    private MediaPlayer player;
    private final String playLabel = "PLAY";
    private final String pauseLabel = "PAUSE";
    private final String recordLabel = "RECORD";
    private final String sendLabel = "SEND";

    public AudioRecordFragment() {

    }

    /**
     * Attaches an empty Bundle, so getArguments() is non-null, though onCreate reads nothing from
     * it.
     */
    public static AudioRecordFragment newInstance() {
        AudioRecordFragment fragment = new AudioRecordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public void onDestroy() {
        // Releases native recorder and player resources in case the fragment dies mid-recording or
        // with a prepared player; the audio file is left on disk.
        super.onDestroy();
        Log.d(logTag, "onDestroy");
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_record, container, false);
        audioButton = (Button) view.findViewById(R.id.audio_button);
        // The audio, stop and cancel buttons share one listener that switches on the view id;
        // play/pause has its own.
        audioButton.setOnClickListener(buttonClickListener);
        stopButton = (Button) view.findViewById(R.id.stop_audio_record_button);
        stopButton.setOnClickListener(buttonClickListener);
        cancelButton = (Button) view.findViewById(R.id.cancel_record_audio_button);
        cancelButton.setOnClickListener(buttonClickListener);

        playPauseButton = (Button) view.findViewById(R.id.audio_play_pause_button);
        playPauseButton.setOnClickListener(playPauseClickListener);

        return view;
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.audio_button:
                    // The same button records first and sends once a recording exists
                    if (hasRecording) {
                        hasRecording = false;
                        resetButtons();
                        // The player is stopped and released before the host gets the path, so it
                        // no longer holds the file.
                        stopPlayback();
                        listener.onAudioSent(audioFile.getAbsolutePath());
                    } else {
                        try {
                            // MediaRecorder needs this order: source and format before output file
                            // and encoder, and prepare before start; a wrong order throws
                            // IllegalStateException, which is caught below.
                            recorder = new MediaRecorder();
                            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

                            // Each recording gets a new file, so an earlier sent file is not
                            // overwritten.
                            audioFile = createAudioFile();
                            Log.d(logTag, "audioFile: " + audioFile.getAbsolutePath());
                            recorder.setOutputFile(audioFile.getAbsolutePath());
                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                            Log.d(logTag, "calling prepare");
                            recorder.prepare();
                            Log.d(logTag, "calling start");
                            recorder.start();
                            // While recording, only the stop button is shown, so recording cannot
                            // start twice.
                            audioButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                            stopButton.setVisibility(View.VISIBLE);
                            listener.onRecordingStarted();
                        } catch (IOException | IllegalStateException e1) {
                            Log.d(logTag, "unable to start recording");
                            recorder.release();
                            recorder = null;
                            Toast.makeText(getActivity(), "Unable to start recording. Kindly retry", Toast.LENGTH_SHORT).show();
                            listener.onRecordingAborted();
                        }
                    }
                    break;
                case R.id.stop_audio_record_button:
                    try {
                        // MediaRecorder.stop throws a RuntimeException when no valid data was
                        // captured, for example when stop comes right after start; the outer catch
                        // handles that.
                        recorder.stop();
                        recorder.release();
                        recorder = null;

                        audioButton.setText(sendLabel);

                        hasRecording = true;

                        player = new MediaPlayer();
                        try {
                            player.setDataSource(audioFile.getAbsolutePath());
                            // Prepared synchronously from the finished file; if this fails, player
                            // is nulled so the play button stays hidden below.
                            player.prepare();
                            player.setLooping(false);
                            // With looping off, the completion listener fires at the end and
                            // restores the PLAY label.
                            player.setOnCompletionListener(completionListener);
                        } catch (IOException e) {
                            Log.d(logTag, "unable to prepare audio playback");
                            e.printStackTrace();
                            player.release();
                            player = null;
                        }

                        stopButton.setVisibility(View.GONE);
                        audioButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        playPauseButton.setVisibility(player != null ? View.VISIBLE : View.GONE);

                        listener.onRecordingStopped();
                    } catch (RuntimeException e1) {
                        Log.d(logTag, "unable to stop");
                        e1.printStackTrace();
                        // The recorder may already be null here, because the exception can come
                        // from a step after the release above.
                        if (recorder != null) {
                            recorder.release();
                            recorder = null;
                        }
                        stopButton.setVisibility(View.GONE);
                        audioButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), "Unable to complete recording. Kindly try again", Toast.LENGTH_SHORT).show();
                        listener.onRecordingAborted();
                    }
                    break;
                case R.id.cancel_record_audio_button:
                    // audioFile is null if nothing was recorded yet, hence the check; cancel also
                    // works after a recording was stopped.
                    if (audioFile != null && audioFile.exists()) {
                        Log.d(logTag, "Audio file deleted");
                        audioFile.delete();
                    }
                    resetButtons();
                    hasRecording = false;
                    stopPlayback();
                    listener.onRecordingAborted();
                    break;
            }
        }
    };

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // After completion isPlaying() is false, so the next tap calls start() and playback
            // begins again from the start.
            playPauseButton.setText(playLabel);
        }
    };

    View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // player is assumed non-null, because this button is only made visible when a player
            // was prepared.
            if (player.isPlaying()) {
                player.pause();
                playPauseButton.setText(playLabel);
                listener.onPlaybackPaused();
            } else {
                player.start();
                // The volume check only warns the user; playback has already started whatever the
                // volume.
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (streamVolume == 0) {
                    Toast.makeText(getActivity(), "Turn up the volume", Toast.LENGTH_SHORT).show();
                }
                playPauseButton.setText(pauseLabel);
                listener.onPlaybackStarted();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here means listener is non-null from attach until onDetach, and every callback
        // relies on that.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Stops and releases the player; does nothing when no player exists.
     */
    private void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Restores labels and hides play/pause, but leaves the visibility of the audio, stop and
     * cancel buttons unchanged.
     */
    private void resetButtons() {
        audioButton.setText(recordLabel);
        playPauseButton.setText(playLabel);
        playPauseButton.setVisibility(View.GONE);
    }

    /**
     * Callbacks the host receives; onRecordingAborted covers a failed start, a failed stop and
     * cancel alike.
     */
    public interface OnFragmentInteractionListener {
        void onAudioSent(String filePath);
        void onRecordingStarted();
        void onRecordingStopped();
        void onRecordingAborted();
        void onPlaybackStarted();
        void onPlaybackPaused();
    }

    public static File createAudioFile() {
        // The name is built from a timestamp to the second plus a random number from 0 to 999,
        // since (long)(Math.random() * 1000) truncates, so two recordings made in the same second
        // are unlikely to clash.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = sdf.format(new Date());
        File storageDir = AppUtils.getAudioFilePath();
        return new File(storageDir.getAbsolutePath() + File.separator + "tutorapp_" + date + "_" + (long)(Math.random() * 1000) + "_recording.wav");
    }
}
