/*
 * A compact call and chat indicator that passes call, mute, image, chat-connection and
 * unread-count settings straight to its ProfileImageWithChatBubble. It also owns a status text
 * that starts hidden. A Handler created at construction is used to cancel any queued hide task for
 * that text, both when new text is shown and when the view leaves the window.
 */
package com.norsanix.android.ui.whiteboard;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ui.common.multipleimageselect.ProfileImageWithChatBubble;
import com.norsanix.student.R;

public class ConnectIconView extends FrameLayout {

    private static final String TAG = ConnectIconView.class.getSimpleName();
    @Bind(R.id.profileImageView)
    ProfileImageWithChatBubble profileImageView;

    @Bind(R.id.tv_call_state)
    TextView tvCallState;

    Runnable hideRunnable;
    Handler handler;

    public ConnectIconView(Context context) {
        super(context);
        initView(context, null);
    }

    public ConnectIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_wb_connect_icon, this);
        ButterKnife.bind(this);

        // Created on the constructing thread, so it posts to that thread's looper.
        handler = new Handler();

        tvCallState.setVisibility(GONE);
    }

    public void setOnGoingCall(boolean onGoingCall) {
        Log.vf(TAG, "::setOnGoingCall::");
        profileImageView.setOnGoingCall(onGoingCall);
        // The picture is updated before the visibility hook runs.
        onVisibilityUpdate();
    }

    public void setMuteEnabled(boolean muteEnabled) {
        profileImageView.setMuteEnabled(muteEnabled);
    }

    public void setImageUrl(String imageUrl) {
        profileImageView.setImageUrl(imageUrl);
    }

    public void setChatConnected(boolean chatConnected) {
        Log.vf(TAG, "::setChatConnected:: called with" +
                "connected = [" + chatConnected + "]");
        profileImageView.setChatConnected(chatConnected);
    }

    public void setUnreadMessageCount(int unreadMessages) {
        profileImageView.setUnreadMessageCount(unreadMessages);
    }

    public int getUnreadMessageCount() {
        return profileImageView.getUnreadMessageCount();
    }

    /**
     * Clears only the unread count; the image, call and chat states stay as they are.
     */
    public void resetProfileImage() {
        profileImageView.clearUnreadMessageCount();
    }

    public void onVisibilityUpdate() {
    }

    /**
     * Removes a queued hide task first so it cannot hide the text about to be shown.
     */
    private void setText(int resId) {
        if (hideRunnable != null)
            handler.removeCallbacks(hideRunnable);

        tvCallState.setVisibility(VISIBLE);
        tvCallState.setText(resId);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Dropping the queued task on detach keeps it from running against a view that is no
        // longer on screen.
        if (hideRunnable != null)
            handler.removeCallbacks(hideRunnable);

    }
}
