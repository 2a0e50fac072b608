/*
 * Drives the call UI and audio for a session. It receives call lifecycle callbacks, updates the
 * details and header views, plays a ringtone for incoming requests and a looping ringback while an
 * outgoing call connects, and shows or removes the incoming-call dialog. Activity lifecycle
 * callbacks gate the dialog: a request or end that arrives while not in the foreground is recorded
 * in callRequestPending or endPending and acted on in onResume. onCreate must run first because it
 * creates the audio manager that the error, end, mute, UDP and destroy paths use. User choices and
 * audio focus loss go out as local broadcasts carrying the session id.
 */
package com.norsanix.android.ui.whiteboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.session.SessionParcel;
import com.norsanix.android.ui.common.SimpleActivityLifeCycleImpl;
import com.norsanix.interfaces.reporting.ISessionAnalyticsTracker;
import com.norsanix.student.R;

public class CallOptionsManager extends SimpleActivityLifeCycleImpl implements ICallOptionsLifeCycleManager, IRtcAudioCallBack {
    public static final String TAG = CallOptionsManager.class.getSimpleName();
    Context context;
    FragmentManager fragmentManager;
    SessionParcel sessionParcel;
    ConnectCallDetailsView callDetailsView;
    ConnectHeaderPanelView headerPanelView;
    ISessionAnalyticsTracker analyticsTracker;
    private ConnectProfileFragment.EventListener eventListener;
    private AppRTCAudioManager audioManager;
    private MediaPlayer ringbackPlayer;
    private Handler handler;
    private Runnable replayRunnable;
    /**
     * Set when a call request arrives in the background, and cleared when the call ends or errors
     * or the dialog reports dismissal.
     */
    private boolean callRequestPending;
    /**
     * Set when a call ends or errors in the background, so that onResume removes the dialog and
     * ringtone later.
     */
    private boolean endPending;
    /**
     * True from onResume until onSaveInstanceState; it decides whether dialog changes happen now
     * or are deferred.
     */
    boolean inForeground = false;
    private boolean udpChannelUp = false;
    /**
     * Pause in milliseconds between the end of one ringback playback and the start of the next.
     */
    private long replayDelayMs = 2000;
    private Ringtone ringtone;
    public CallOptionsManager(Context context, SessionParcel parcel, ConnectCallDetailsView detailsView, ConnectHeaderPanelView panelView) {
        this.context = context;
        this.sessionParcel = parcel;
        this.callDetailsView = detailsView;
        this.headerPanelView = panelView;
        // The context must be an AppCompatActivity; the cast throws ClassCastException otherwise.
        fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.vf(TAG, "onCreate");
        audioManager = new AppRTCAudioManager(context, this);
        dismissCallRequestDialog();
    }

    @Override
    public void onResume() {
        Log.vf(TAG, "::onStart::");
        inForeground = true;
        //show a call request that arrived while we were in the background
        if(callRequestPending) {
            showCallAcceptDialog();
        } else {
            // With no request waiting, any ringtone left playing is stopped.
            stopRingtone();
        }
        // A call that ended in the background keeps its dialog and ringtone until this point;
        // clearing the flag makes the cleanup run once.
        if(endPending) {
          dismissCallRequestDialog();
          stopRingtone();
          endPending = false;
        }
    }

    @Override
    public void onDestroy() {
        Log.vf(TAG, "onDestroy");
        stopRingtone();
        audioManager.close();
        stopRingback();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstance) {
        super.onSaveInstanceState(savedInstance);
        Log.d(TAG, "onSavedInstanceState");
        inForeground = false;
    }

    /**
     * Set the listener notified of call state changes
     *
     * @param listener the event listener
     */
    public void setEventListener(ConnectProfileFragment.EventListener listener) {
        Log.vf(TAG, "::setEventListener::");
        eventListener = listener;
    }

    public void onWhiteboardDisconnected() {
        Log.vf(TAG, "::onWhiteboardDisconnected::");
        if(!udpChannelUp) {
        }
    }

    /**
     * Ringback keeps playing until it is stopped by onCallConnected, an error, an end, a session
     * end or setUdpChannelUp. analyticsTracker must already be set.
     */
    public void onCallInitiate() {
        Log.vf(TAG, "onCallInitiate");
        startRingback();
        callDetailsView.setCallState(ConnectCallDetailsView.CallState.CONNECTING);
        headerPanelView.setCallState(ConnectCallDetailsView.CallState.CONNECTING);
        headerPanelView.setMuted(false);

        analyticsTracker.webCallInitiated();
    }

    @Override
    public void onCallConnected() {
        // eventListener must be set through setEventListener before this runs, because it is
        // called without a null check; the same holds for onCallError and onCallEnded.
        stopRingback();
        Log.vf(TAG, "onCallConnected :%s", eventListener);
        callDetailsView.setCallState(ConnectCallDetailsView.CallState.CONNECTED);
        headerPanelView.setCallState(ConnectCallDetailsView.CallState.CONNECTED);
        eventListener.onCallEnabled(true);
        headerPanelView.setMuted(false);
    }

    private void startRingback() {
        Log.d(TAG, "Starting Ringback");
        ringbackPlayer = MediaPlayer.create(context, R.raw.standardringtone);
        ringbackPlayer.start();
        handler = new Handler();
        replayRunnable = new Runnable() {
          @Override
          public void run() {
            // Once playback has completed, start plays the tone again from its beginning.
            if(ringbackPlayer.isPlaying()) {ringbackPlayer.stop();}
            ringbackPlayer.start();
          }
        };
        // Each completion posts replayRunnable replayDelayMs later, so the tone loops with a 2000
        // ms gap until stopRingback removes the pending post.
        ringbackPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(final MediaPlayer mp) {
            handler.postDelayed(replayRunnable, replayDelayMs);
          }
        });
    }

    private void stopRingback() {
        Log.d(TAG, "Stopping Ringback");
        // The null check makes a repeated call do nothing. handler and replayRunnable are set here
        // because startRingback creates them together with the player.
        if (ringbackPlayer != null) {
          // The pending replay is removed first so that a queued runnable cannot call start on the
          // released player.
          handler.removeCallbacks(replayRunnable);
          ringbackPlayer.stop();
          ringbackPlayer.reset();
          ringbackPlayer.release();
          ringbackPlayer = null;
        }
    }

    @Override
    public void onCallError() {
        Log.vf(TAG, "onCallError");
        stopRingback();
        stopRingtone();
        callDetailsView.setCallState(ConnectCallDetailsView.CallState.FAILED);
        headerPanelView.setCallState(ConnectCallDetailsView.CallState.FAILED);
        eventListener.onCallEnabled(false);
        headerPanelView.setMuteEnabled(false);
        headerPanelView.setMuted(true);
        audioManager.close();

        dismissOrDeferCallDialog();
        udpChannelUp = false;
      }

    @Override
    public void onCallEnded() {
        Log.vf(TAG, "onCallEnded");
        stopRingback();
        stopRingtone();
        callDetailsView.setCallState(ConnectCallDetailsView.CallState.ENDED);
        headerPanelView.setCallState(ConnectCallDetailsView.CallState.ENDED);
        eventListener.onCallEnabled(false);
        headerPanelView.setMuteEnabled(false);
        headerPanelView.setMuted(true);
        audioManager.close();

        dismissOrDeferCallDialog();
        udpChannelUp = false;
    }

    @Override
    public void onCallAcceptedOnOtherDevice() {
      Log.vf(logTag, "::onCallAcceptedOnOtherDevice::");
      // Reuses the full end-of-call teardown, so this device shows ENDED and dismisses or defers
      // its own dialog.
      onCallEnded();
    }

    /**
     * The dialog is removed at once only in the foreground; otherwise endPending defers the
     * removal to onResume. A request that was waiting to be shown is dropped in both cases.
     */
    private void dismissOrDeferCallDialog() {
        if(inForeground) {
            dismissCallRequestDialog();
        } else {
            endPending = true;
        }
        callRequestPending = false;
    }

    @Override
    public void onCallRequested() {
        Log.vf(TAG, "onCallRequested: are we in foreground: %s", inForeground);
        headerPanelView.setMuted(false);
        // The ringtone starts even in the background; only the dialog waits for onResume.
        playRingtone();
        if(inForeground) {
            showCallAcceptDialog();
        } else {
            //don't show dialog
            callRequestPending = true;
        }
    }

    @Override
    public void onCallReconnect() {
        Log.vf(TAG, "onCallReconnect");
        headerPanelView.setMuted(false);
        callDetailsView.setCallState(ConnectCallDetailsView.CallState.CONNECTING);
        headerPanelView.setCallState(ConnectCallDetailsView.CallState.CONNECTING);
    }

    @Override
    public void onShowTollFreeCallOption() {
        Log.vf(TAG, "::onShowTollFreeCallOption::");
        // The context must be an Activity. The snackbar stays until it is dismissed, and its
        // action hands over to the event listener.
        Snackbar.make(((Activity)context).findViewById(android.R.id.content),
                      context.getResources().getString(R.string.error_call_error_no_media_support),
                      Snackbar.LENGTH_INDEFINITE)
                .setAction(context.getResources().getString(R.string.button_make_cs_call), new View.OnClickListener() {
                  @Override
                  public void onClick(final View v) {
                    Log.vf(TAG, "::onClick:: Triggering toll free call");
                    eventListener.showShcDialog();
                  }
                }).show();
    }

    /**
     * Stops ringback and initialises audio whether up is true or false.
     */
    public void setUdpChannelUp(boolean up) {
        Log.vf(TAG, "::onCallUDPChannelUp:: called with" +
                                   "up = [" + up + "]");
        udpChannelUp = up;
        stopRingback();
        audioManager.init();
    }

  @Override
  public void onSessionEnded() {
    // Stops both sounds and removes the dialog at once, without deferring and without touching the
    // call views, flags or audio manager.
    stopRingback();
    stopRingtone();
    dismissCallRequestDialog();
  }

  @Override
  public void onAudioFocusLost() {
    Log.d(TAG, "onAudioFocusLoss");
    // Losing audio focus asks for the call on this session to end, through a local broadcast.
    Intent intent = new Intent("com.norsanix.session.action.END_CALL");
    intent.putExtra("session_id", sessionParcel.getSessionId());
    broadcastIntent(intent);
  }

    @Override
    public void onAudioFocusDenied() {
      Log.d(TAG, "onAudioFocusDenied");
    }


    /**
     * One mute flag is pushed to the microphone, both views and the listener, and is recorded in
     * analytics as muted or unmuted.
     */
    public void setMuted(boolean mute) {
        audioManager.setMicrophoneMute(mute);
        callDetailsView.setMuteEnabled(mute);
        eventListener.onMuteEnabled(mute);
        headerPanelView.setMuteEnabled(mute);

        if(mute) {
            analyticsTracker.webCallMicrophoneMuted();
        }else{
            analyticsTracker.webCallMicrophoneUnMuted();
        }

    }

  private void dismissCallRequestDialog() {
    Log.d(TAG, "dismiss callRequestDialog requested");
    // The tag must match the one showCallAcceptDialog uses, the dialog class's simple name, or the
    // dialog is never found.
    Fragment dialog = fragmentManager.findFragmentByTag(IncomingCallDialogFragment.class.getSimpleName());
    if(dialog != null) {
      Log.vf(TAG, "::dismissIfDialogIsShown:: dialog is present - removing");
      // commit can throw, for example IllegalStateException once the activity state has been
      // saved; the error is only logged and the dialog stays.
      try {
        fragmentManager.beginTransaction()
                .remove(dialog)
                .commit();
      } catch (Exception e) {
        Log.e(TAG, e.getLocalizedMessage());
      }
    }
  }
    private void showCallAcceptDialog() {
        Log.vf(TAG, "::showCallAcceptDialog::");
        IncomingCallDialogFragment dialog = new IncomingCallDialogFragment();
        dialog.setCallerName(sessionParcel.getParticipantName());
        dialog.setEventListener(new IncomingCallDialogFragment.EventListener() {
        @Override
        public void onAccept() {
            Log.vf(TAG, "Dialog::onCallAccept::");
            // Accept is broadcast with the session id rather than handled here; the views move to
            // CONNECTING right away.
            Intent intent = new Intent("com.norsanix.session.action.ACCEPT_CALL");
            intent.putExtra("session_id", sessionParcel.getSessionId());
            broadcastIntent(intent);
            callDetailsView.setCallState(ConnectCallDetailsView.CallState.CONNECTING);
            headerPanelView.setCallState(ConnectCallDetailsView.CallState.CONNECTING);
            headerPanelView.setMuted(false);

            analyticsTracker.webCallAccepted();
        }

        @Override
        public void onReject() {
            Log.vf(TAG, "Dailog ::onCallReject::");
            Intent intent = new Intent("com.norsanix.session.action.REJECT_CALL");
            intent.putExtra("session_id", sessionParcel.getSessionId());
            broadcastIntent(intent);

            analyticsTracker.webCallRejected();
        }

        @Override
        public void onDialogDismissed() {
          Log.vf(TAG, "Dialog::onDismiss::");
          // When the dialog reports dismissal, any pending request is cleared and the ringtone is
          // stopped.
          callRequestPending = false;
          stopRingtone();
        }
    });
    String fragmentTag = IncomingCallDialogFragment.class.getSimpleName();
    // Any earlier dialog is removed first, so a new request replaces it instead of stacking a
    // second dialog.
    dismissCallRequestDialog();
    dialog.show(fragmentManager, fragmentTag);
  }

  /**
   * The ringtone field is kept after stopping, so playRingtone can later check whether it is still
   * playing.
   */
  private void stopRingtone() {
    if(ringtone != null && ringtone.isPlaying()) {
      ringtone.stop();
    }
  }

  private void playRingtone() {
    // A ringtone that is already playing is left alone, so repeated requests do not start a second
    // one.
    if(ringtone != null && ringtone.isPlaying()) {
      Log.vf(TAG, "::playRingTone:: ringtone is already being played NOP");
    } else  {
      Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
      // getDefaultUri can return null when no default ringtone is available; in that case nothing
      // plays.
      if (sound != null) {
        ringtone = RingtoneManager.getRingtone(context, sound);
        if(ringtone != null) {
          ringtone.play();
        }
      }
    }
  }

  private void broadcastIntent(Intent intent) {
    // LocalBroadcastManager delivers only to receivers registered within this app's process.
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public void setAnalyticsTracker(ISessionAnalyticsTracker analyticsTracker) {
    this.analyticsTracker = analyticsTracker;
  }
}
