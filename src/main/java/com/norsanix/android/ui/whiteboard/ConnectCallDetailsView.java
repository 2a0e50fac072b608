/*
 * Shows the other party of a voice call with a name, a picture, a status line, a mute toggle and a
 * button that either ends the call or redials, and reports taps to an EventListener. The host
 * drives it through setCallState, setMuteEnabled, setName and setProfilePicUrl. setCallState
 * rewrites the status text and colour, enables or disables muting, and then restyles the end
 * button through updateEndCallButton. Taps come back as onToggleMuteState, onEndCall and
 * onBackToChat, and each is forwarded only when a listener is set. isCallActive, derived from
 * callState, decides between hang-up and redial.
 */
package com.norsanix.android.ui.whiteboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.ui.common.RoundedImageView;
import com.norsanix.student.R;

public class ConnectCallDetailsView extends FrameLayout {

    private static final String TAG = ConnectCallDetailsView.class.getSimpleName();

    public enum CallState {
        CONNECTING,
        CONNECTED,
        ENDED,
        FAILED,
        REJECTED
    }

    public interface EventListener {
        void onHangUp();

        void onRedial();

        void onMuteToggled(boolean state);

        void onBackToChatRequested();
    }

    /**
     * Receiver of user actions. It may be null, in which case taps only change this view.
     */
    EventListener listener;

    @Bind(R.id.im_profile_icon)
    RoundedImageView imProfileIcon;

    @Bind(R.id.tv_call_state)
    TextView tvCallState;

    @Bind(R.id.tv_user_name)
    TextView tvUserName;

    @Bind(R.id.tv_mute_state)
    CheckedTextView tvMuteState;

    @Bind(R.id.btn_end_call)
    Button btnEndCall;

    String profilePicUrl;
    String name;
    boolean muteEnabled;
    /**
     * Starts as ENDED, so isCallActive is false until the host reports CONNECTING or CONNECTED.
     */
    CallState callState = CallState.ENDED;

    public ConnectCallDetailsView(Context context) {
        super(context);
        initView(context, null);
    }

    public ConnectCallDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Inflates the layout into this view and binds the widgets before touching them; attrs is
     * passed in but not read. The status line starts hidden, and muting starts unchecked and
     * disabled until setCallState enables it.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_wb_connect_call_details, this);

        ButterKnife.bind(this);

        tvCallState.setVisibility(GONE);
        tvMuteState.setChecked(false);
        tvMuteState.setEnabled(false);
        tvMuteState.setText(R.string.wb_call_mute);

        btnEndCall.setText(R.string.wb_call_end);
        btnEndCall.setBackgroundResource(R.drawable.sel_rounded_button_orange);
        btnEndCall.setTextColor(getResources().getColorStateList(R.color.sel_color_button_orange_text));

        imProfileIcon.setImageResource(R.drawable.profile_placeholder);
    }

    public CallState getCallState() {
        return callState;
    }

    public void setCallState(CallState callState) {
        Log.vf(TAG, "::setCallState:: %s", callState);

        this.callState = callState;
        // Sets the default colour first so both active states use it; the terminal branch below
        // overrides it.
        tvCallState.setTextColor(getResources().getColor(R.color.wb_connect_call_state));
        tvCallState.setVisibility(VISIBLE);
        switch (callState) {
            case CONNECTING:
                tvCallState.setText(R.string.call_state_connecting);
                tvMuteState.setEnabled(true);
                break;
            case CONNECTED:
                tvMuteState.setEnabled(true);
                tvCallState.setText(R.string.call_state_connected);
                break;
            // Example: REJECTED shows call_state_rejected in the failure_text colour and disables
            // muting. updateEndCallButton then turns the button green for redial and clears mute.
            case ENDED:
            case REJECTED:
            case FAILED:
                int res;
                if (callState == CallState.ENDED)
                    res = R.string.call_state_ended;
                else if (callState == CallState.REJECTED)
                    res = R.string.call_state_rejected;
                else
                    res = R.string.call_state_failed;

                tvCallState.setText(res);
                tvCallState.setTextColor(getResources().getColor(R.color.failure_text));

                tvMuteState.setEnabled(false);
                break;
        }

        // Runs for every state so the button matches callState when this method returns.
        updateEndCallButton();
    }

    public boolean isMuteEnabled() {
        return muteEnabled;
    }

    /**
     * Changes only the field and the view; the listener is not told. This lets updateEndCallButton
     * turn mute off without firing a callback when a call stops.
     */
    public void setMuteEnabled(boolean muteEnabled) {
        this.muteEnabled = muteEnabled;
        tvMuteState.setChecked(muteEnabled);

        tvMuteState.setText(muteEnabled ? R.string.wb_call_unmute : R.string.wb_call_mute);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        tvUserName.setText(name);
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;

        // Loads through the application context rather than this view's context. The placeholder
        // is shown while loading and also replaces a failed load.
        Glide.with(BaseApp.getAppContext())//context
                .load(profilePicUrl)//url
                .placeholder(R.drawable.profile_placeholder)
                .error(R.drawable.profile_placeholder)
                .into(imProfileIcon);
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.tv_mute_state)
    public void onToggleMuteState() {
        // The flag flips and the view updates before the listener runs, so onMuteToggled receives
        // the new value.
        setMuteEnabled(!isMuteEnabled());
        if (listener != null)
            listener.onMuteToggled(muteEnabled);
    }

    @OnClick(R.id.btn_end_call)
    public void onEndCall() {
        // The choice uses callState as it stands now: CONNECTING or CONNECTED asks to hang up, and
        // every other state asks to redial.
        if (listener != null) {
            if (isCallActive())
                listener.onHangUp();
            else
                listener.onRedial();
        }
        // Runs after the listener returns. If the listener calls setCallState synchronously, the
        // button shows the new state; otherwise it reapplies the current one.
        updateEndCallButton();
    }


    public boolean isCallActive() {
        return (callState == CallState.CONNECTING || callState == CallState.CONNECTED);
    }

    /**
     * ENDED, REJECTED and FAILED give a green redial button and reset mute to off. The active
     * states restore the orange end-call look that initView also sets.
     */
    private void updateEndCallButton() {
        if (!isCallActive()) {
            btnEndCall.setText(R.string.wb_call_redial);
            btnEndCall.setBackgroundResource(R.drawable.sel_rounded_button_green);
            btnEndCall.setTextColor(getResources().getColorStateList(R.color.sel_color_button_green_text));
            setMuteEnabled(false);
        } else {
            btnEndCall.setText(R.string.wb_call_end);
            btnEndCall.setBackgroundResource(R.drawable.sel_rounded_button_orange);
            btnEndCall.setTextColor(getResources().getColorStateList(R.color.sel_color_button_orange_text));
        }
    }

    @OnClick(R.id.tv_back_to_chat)
    public void onBackToChat() {
        if (listener != null)
            listener.onBackToChatRequested();
    }

}
