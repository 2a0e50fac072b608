/*
 * Header bar of a session screen. It shows the other member's picture and name, a timer counting
 * up from the session start, and a call button whose label follows the call state and whose icon
 * follows mute. It also has end-session and overflow-menu controls. setModel fills the picture,
 * name and timer from a ConnectHeaderPanelViewModel, and the host pushes setCallState and
 * setMuteEnabled. Taps are reported through EventListener, and the overflow menu's two entries map
 * to onContactSupport and onTollFreeCall.
 */
package com.norsanix.android.ui.whiteboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.ui.common.IconButton;
import com.norsanix.android.ui.common.RoundedImageView;
import com.norsanix.android.ui.session.ConnectHeaderPanelViewModel;
import com.norsanix.android.ui.session.CountUpDownTimerView;
import com.norsanix.android.ui.session.SessionMemberViewModel;
import com.norsanix.student.R;

/**
 * Purpose: layout for connect header panel
 */

public class ConnectHeaderPanelView extends FrameLayout {

    private static final String TAG = ConnectHeaderPanelView.class.getSimpleName();

    @Bind(R.id.iv_profile)
    RoundedImageView ivProfile;

    @Bind(R.id.tv_user_name)
    TextView tvUserName;

    @Bind(R.id.tv_session_time)
    CountUpDownTimerView viewSessionTime;

    @Bind(R.id.btn_call_state)
    IconButton btnCallState;

    @Bind(R.id.view_end_session)
    TextView viewEndSession;

    @Bind(R.id.view_more_options)
    TextView viewMoreOptions;

    private boolean muted = false;

    public interface EventListener {

        void onBackRequested();

        void onCallStateClicked();

        void onEndSessionRequested();

        void onContactSupport();

        void onTollFreeCall();

        void onMoreOptionsOpened();
    }

    EventListener listener;

    ConnectHeaderPanelViewModel model;

    public ConnectHeaderPanelView(Context context) {
        super(context);
        initView(context, null);
    }

    public ConnectHeaderPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_wb_connect_header_panel, this);
        ButterKnife.bind(this);
    }

    /**
     * The model is stored before the member check. When getSessionMemberViewModel returns null,
     * this throws NullPointerException with its own message after the model has already been
     * replaced, leaving the picture, name and timer as they were.
     */
    public void setModel(ConnectHeaderPanelViewModel connectHeaderPanelViewModel) {
        this.model = connectHeaderPanelViewModel;

        SessionMemberViewModel sessionMemberViewModel = connectHeaderPanelViewModel
                .getSessionMemberViewModel();

        if (sessionMemberViewModel == null) {
            throw new NullPointerException("Teacher object is null.");
        }


        // Loads through the application context. The placeholder drawable covers both the loading
        // period and a failed load.
        Glide.with(BaseApp.getAppContext())//context
                .load(sessionMemberViewModel.getProfilePicUrl())//url
                .placeholder(R.drawable.profile_placeholder)
                .error(R.drawable.profile_placeholder)
                .into(ivProfile);

        tvUserName.setText(sessionMemberViewModel.getName());

        // The timer counts up from the model's start time.
        viewSessionTime.setCountUpFrom(connectHeaderPanelViewModel.getStartTime());
    }

    /**
     * ENDED, REJECTED and FAILED all share the wb_connect_web_call label. A null state throws at
     * the switch.
     */
    public void setCallState(ConnectCallDetailsView.CallState callState) {
        switch (callState) {
            case CONNECTING:
                btnCallState.setText(R.string.wb_connect_header_panel_connecting);
                break;
            case CONNECTED:
                btnCallState.setText(R.string.wb_connect_header_panel_connected);
                break;
            case ENDED:
            case REJECTED:
            case FAILED:
                btnCallState.setText(R.string.wb_connect_web_call);
                break;
        }
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Changes only the call button's icon: true picks the mute icon, false the plain call icon.
     */
    public void setMuteEnabled(boolean muted) {
        Log.vf(TAG, "::setMuteEnabled::");
        btnCallState.setIconResId(muted ? R.drawable.wb_connect_web_call_mute : R.drawable.wb_connect_web_call);
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.btn_back)
    public void onBack() {
        Log.vf(TAG, "::onBack::");
        if (listener != null)
            listener.onBackRequested();
    }

    @OnClick(R.id.btn_call_state)
    public void onCallStateClick() {
        Log.vf(TAG, "::onCallStateClick::");
        if (listener != null)
            listener.onCallStateClicked();

    }

    @OnClick(R.id.view_end_session)
    public void onEndSession() {
        Log.vf(TAG, "::onEndSession::");
        if (listener != null)
            listener.onEndSessionRequested();
    }
    @OnClick(R.id.view_more_options)
    public void onShowMoreOptions() {
        Log.vf(TAG, "::onShowMoreOptions::");
        // Builds a new menu on every tap, anchored to the overflow control and filled from
        // menu_wb_connect_overflow.
        PopupMenu popup = new PopupMenu(getContext(), viewMoreOptions);
        popup.getMenuInflater()
                .inflate(R.menu.menu_wb_connect_overflow, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.vf(TAG, "::onMenuItemClick:: item: %s", item.getTitle());
                // Item ids other than these two are ignored. Returning false reports the click as
                // not consumed.
                switch (item.getItemId()) {
                    case R.id.menu_wb_of_contact_norsanix:
                        listener.onContactSupport();
                        break;

                    case R.id.menu_wb_of_toll_free_call:
                        listener.onTollFreeCall();
                        break;
                }

                return false;
            }
        });

        popup.show();

        // The listener is told only after show, when the menu is already on screen.
        if(listener != null)
            listener.onMoreOptionsOpened();
    }
}
