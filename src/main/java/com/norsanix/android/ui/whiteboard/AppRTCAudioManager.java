/*
 * Sets up and restores device audio for a call. init() saves the current mode, speakerphone and
 * mute state, then requests voice-call audio focus. If focus is granted, it switches to
 * communication mode, unmutes, routes audio to a wired headset or the speakerphone, and starts
 * listening for headset plug broadcasts. close() restores the saved state and gives up focus.
 * Headset broadcasts and focus changes feed the same routing helpers, and the tracked selected
 * device lets a plug event be skipped when the headset is already chosen. The callback is told
 * when focus is denied or lost for good.
 */
package com.norsanix.android.ui.whiteboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.norsanix.Utilities.logging.Log;

import java.util.HashSet;
import java.util.Set;

public class AppRTCAudioManager {
  private static final String TAG = AppRTCAudioManager.class.getSimpleName();

  private final Context appContext;
  private final IRtcAudioCallBack callback;
  private AudioManager audioManager;
  private BroadcastReceiver wiredHeadsetReceiver;

  private boolean initialized = false;
  /**
   * Holds a real value only after a successful init(); close() writes it back to the AudioManager.
   */
  private int savedAudioMode = AudioManager.MODE_INVALID;
  private boolean savedSpeakerphoneOn = false;
  private boolean savedMicrophoneMute = false;


  /**
   * Stays null until the first updateAudioDevices() call; the headset receiver and
   * onAudioFocusGain() compare against it.
   */
  private AudioDevice selectedAudioDevice;
  private final AudioDevice defaultAudioDevice = AudioDevice.SPEAKER_PHONE;

  /** Contains the currently available audio devices. */
  private final Set<AudioDevice> audioDevices = new HashSet<AudioDevice>();

/**
 * Built with no Looper argument, so it posts to the looper of the thread that constructs this
 * object; the delayed speakerphone toggle runs there.
 */
private Handler handler = new Handler();


  public enum AudioDevice { WIRED_HEADSET, SPEAKER_PHONE }

  public AppRTCAudioManager(Context context, IRtcAudioCallBack callback) {
    appContext = context;
    audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    this.callback = callback;
  }


  /**
   * Calling it twice is harmless because of the guard. If focus is refused, only the saved values
   * change and initialized stays false, so close() does nothing and init() can be tried again.
   */
  public void init() {
    Log.d(TAG, "init");
    if (initialized) {
      return;
    }

    // Captured before any change, so close() can put the device back exactly as it was.
    savedAudioMode = audioManager.getMode();
    savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
    savedMicrophoneMute = audioManager.isMicrophoneMute();

    // Request audio focus before making any device switch.
    int result = audioManager.requestAudioFocus(audioFocusListener,
        AudioManager.STREAM_VOICE_CALL,
        AudioManager.AUDIOFOCUS_GAIN);
    if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
      callback.onAudioFocusDenied();
    } else {
      // Initialize audio device list, switches device and starts the receiver.
      audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
      // Reuses the public setter, so an unmute broadcast goes out only when the microphone was
      // actually muted.
      setMicrophoneMute(false);
      updateAudioDevices(hasWiredHeadset());
      // Registered after the first routing, so the receiver handles only changes from here on,
      // plus any headset broadcast it receives when registration happens.
      registerWiredHeadsetReceiver();
      initialized = true;
    }
  }

  /**
   * Does nothing unless init() succeeded. That keeps the receiver from being unregistered when it
   * was never registered.
   */
  public void close() {
    Log.d(TAG, "close");
    if (!initialized) {
      return;
    }

    // The receiver goes first so that a plug event cannot re-route audio while the saved state is
    // being restored.
    unregisterWiredHeadsetReceiver();

    // Restore previously stored audio states.
    setSpeakerphoneOn(savedSpeakerphoneOn);
    setMicrophoneMute(savedMicrophoneMute);
    audioManager.setMode(savedAudioMode);

    // Abandon audio focus. Gives the previous focus owner, if any, focus.
    audioManager.abandonAudioFocus(audioFocusListener);

    initialized = false;
  }

  /** Changes selection of the currently active audio device. */
  public void setAudioDevice(AudioDevice device) {
    Log.d(TAG, "setAudioDevice(device=" + device + ")");
    switch (device) {
    case SPEAKER_PHONE:
      setSpeakerphoneOn(true);
      selectedAudioDevice = AudioDevice.SPEAKER_PHONE;
      break;
    case WIRED_HEADSET:
      setSpeakerphoneOn(false);
      selectedAudioDevice = AudioDevice.WIRED_HEADSET;
      break;
    default:
      Log.e(TAG, "Invalid audio device selection");
      break;
    }
  }

  /** Checks whether a wired headset is connected. */
  @Deprecated
  private boolean hasWiredHeadset() {
    audioManager.isBluetoothScoAvailableOffCall();
    return audioManager.isWiredHeadsetOn();
  }

  /** Register receiver for broadcast intents related to adding/removing a
   * wired headset. */
  private void registerWiredHeadsetReceiver() {
    final IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    wiredHeadsetReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // The extra is 1 for plugged and 0 for unplugged; a missing extra reads as 0 and is
        // treated as an unplug.
        final int state = intent.getIntExtra("state", 0);
        final int microphone = intent.getIntExtra("microphone", 0);
        final String name = intent.getStringExtra("name");
        Log.d(TAG, "BroadcastReceiver.onReceive" + ": "
                + "a=" + intent.getAction() + ", "
                + "s=" + (state == 0 ? "unplugged" : "plugged") + ", "
                + "m=" + (microphone == 1 ? "mic" : "no mic") + ", "
                + "n=" + name + ", "
                + "sb=" + isInitialStickyBroadcast());
        boolean hasWiredHeadset = (state == 1) ? true : false;
        switch (state) {
          case 0:
            updateAudioDevices(hasWiredHeadset);
            break;
          case 1:
            // Plugging in while the headset is already selected skips a redundant re-route, but an
            // unplug always re-routes, which falls back to the speakerphone.
            if (!AudioDevice.WIRED_HEADSET.equals(selectedAudioDevice)) {
              updateAudioDevices(hasWiredHeadset);
            }
            break;
          default:
            Log.e(TAG, "Invalid state");
            break;
        }
      }
    };
    appContext.registerReceiver(wiredHeadsetReceiver, filter);
  }

  /** Unregister receiver for broadcast intents related to wired headset. */
  private void unregisterWiredHeadsetReceiver() {
    appContext.unregisterReceiver(wiredHeadsetReceiver);
    wiredHeadsetReceiver = null;
  }

  /** Sets the speaker phone mode. */
  private void setSpeakerphoneOn(boolean on) {
    // Skips the AudioManager call when the speakerphone is already in the requested state.
    boolean wasOn = audioManager.isSpeakerphoneOn();
    if (wasOn == on) {
      return;
    }
    audioManager.setSpeakerphoneOn(on);
  }



  /** Sets the microphone mute state. */
  public void setMicrophoneMute(boolean on) {
    boolean wasMuted = audioManager.isMicrophoneMute();
    if (wasMuted == on) {
      return;
    }
    // Sends a local mute or unmute broadcast, only on a real state change, before applying the
    // change to the AudioManager.
    if(!on){
      LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.norsanix.session.action.UNMUTE_AUDIO"));

    }else{
      LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.norsanix.session.action.MUTE_AUDIO"));

    }
    audioManager.setMicrophoneMute(on);
  }

  /** Updates list of possible audio devices and make new device selection. */
  private void updateAudioDevices(boolean hasWiredHeadset) {
    // Set communication mode for the duration of the call.
    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);


    // Update the set of available audio devices.
    audioDevices.clear();

    if (hasWiredHeadset) {
      // If a wired headset is connected, then it is the only possible option.
      audioDevices.add(AudioDevice.WIRED_HEADSET);
    }else{
      audioDevices.add(AudioDevice.SPEAKER_PHONE);
    }

    Log.d(TAG, "mAudioDevices: " + audioDevices);


    if(hasWiredHeadset) {
      setAudioDevice(AudioDevice.WIRED_HEADSET);
    }else {
      setAudioDevice(defaultAudioDevice);
    }
  }

  /**
   * Runs on a full or transient focus gain. It puts back communication mode and, when the speaker
   * is selected, turns the speakerphone off and back on 100 ms later through the handler.
   */
  private void  onAudioFocusGain(){
    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    if(AudioDevice.SPEAKER_PHONE.equals(selectedAudioDevice)){
      // Toggle the speakerphone off and back on shortly after to re-route audio.
      audioManager.setSpeakerphoneOn(false);
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          audioManager.setSpeakerphoneOn(true);
        }
      },100);
    }
  }

  // Listens to change in audio focus.
  private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
    @Override
    public void onAudioFocusChange(int focusChange) {
      // Only gains re-route audio, and only a permanent loss reaches the callback. Transient
      // losses and ducking are just logged.
      switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
        Log.i(TAG, "AUDIOFOCUS_GAIN");
        onAudioFocusGain();
        break;
      case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
        Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
        onAudioFocusGain();
        break;
      case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
        Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
        break;
      case AudioManager.AUDIOFOCUS_LOSS:
        Log.i(TAG, "AUDIOFOCUS_LOSS");
        callback.onAudioFocusLost();
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
        break;
      default:
        break;
      }
    }
  };
}
