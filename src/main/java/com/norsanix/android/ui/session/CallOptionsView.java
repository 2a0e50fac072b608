/*
 * Overlay of three call-control buttons whose selected state mirrors the call's mute, video and
 * calling status. Callers push the current status in through the set...Enabled methods. A click
 * reads the clicked button's selected state and posts the opposite request as a CallOptionsEvent
 * on the main thread through the shared event bus. Only the call button flips its own state when
 * clicked; the mute and video buttons keep their state until a setter reports the change. The
 * sound and video buttons start hidden.
 */
package com.norsanix.android.ui.session;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.student.R;

public class CallOptionsView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = CallOptionsView.class.getName();

    IEventBus eventBus;

    ImageView soundStateButton;

    ImageView videoStateButton;

    ImageView callActionButton;

    public CallOptionsView(Context context) {
        super(context);
        init(context, null);
    }

    public CallOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_session_overlay_call_options, this);
        soundStateButton = ButterKnife.findById(this, R.id.btn_sound_state);
        videoStateButton = ButterKnife.findById(this, R.id.btn_video_state);
        callActionButton = ButterKnife.findById(this, R.id.btn_call_action);
        soundStateButton.setOnClickListener(this);
        videoStateButton.setOnClickListener(this);
        callActionButton.setOnClickListener(this);

        eventBus = EventBusImpl.getInstance();
        videoStateButton.setVisibility(GONE);
        // The call button starts selected, which onCallActionClicked reads as not yet in a call,
        // so the first tap posts INITIATE_CALL.
        callActionButton.setSelected(true);
        soundStateButton.setVisibility(GONE);
    }

    public void setMuteEnabled(boolean muteEnabled) {
        Log.vf(TAG, "setMuteEnabled: %s", muteEnabled);
        setSelectedState(soundStateButton, muteEnabled);
    }

    public void setVideoEnabled(boolean videoEnabled) {
        setSelectedState(videoStateButton, videoEnabled);
    }

    public void setCallingEnabled(boolean callingEnabled) {
        setSelectedState(callActionButton, callingEnabled);
    }

    private void setSelectedState(View view, boolean enabled) {
        view.setSelected(enabled);
    }

    public void onSoundStateClicked() {
        Log.vf(TAG, "onClickSound: is mute on? %s", soundStateButton.isSelected());
        // Selected means mute is on, so a tap asks to turn it off; the button keeps its state
        // until setMuteEnabled is called.
        eventBus.postOnMainThread(new CallOptionsEvent(soundStateButton.isSelected() ? CallOptionsEvent.Action.DISABLE_MUTE : CallOptionsEvent.Action.ENABLE_MUTE));
    }

    public void onVideoStateClicked() {
        eventBus.postOnMainThread(new CallOptionsEvent(videoStateButton.isSelected() ? CallOptionsEvent.Action.DISABLE_VIDEO : CallOptionsEvent.Action.ENABLE_VIDEO));
    }

    public void onCallActionClicked() {
        // Selected means a call can be started: a tap while selected posts INITIATE_CALL and
        // deselects the button, and a tap while deselected posts END_CALL and selects it again.
        CallOptionsEvent.Action action = callActionButton.isSelected() ? CallOptionsEvent.Action.INITIATE_CALL : CallOptionsEvent.Action.END_CALL;
        setCallingEnabled(!callActionButton.isSelected());
        eventBus.postOnMainThread(new CallOptionsEvent(action));
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; a click from any other view does nothing.
        switch (view.getId()) {
            case R.id.btn_sound_state:
                onSoundStateClicked();
                break;
            case R.id.btn_video_state:
                onVideoStateClicked();
                break;
            case R.id.btn_call_action:
                onCallActionClicked();
                break;
        }
    }
}
