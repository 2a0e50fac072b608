package com.norsanix.android.ui.common.multipleimageselect;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsanix.android.ui.common.RoundedImageView;

/**
 * A round profile picture with a chat bubble showing the unread message count. The picture is
 * dimmed while no call is going on; the bubble shows while chat is connected and messages are
 * unread.
 */
public class ProfileImageWithChatBubble extends FrameLayout {

    private RoundedImageView imageView;
    private TextView bubble;
    private int unreadMessageCount;
    private boolean chatConnected;
    private boolean onGoingCall;
    private boolean muteEnabled;

    public ProfileImageWithChatBubble(Context context) {
        super(context);
        init(context);
    }

    public ProfileImageWithChatBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        imageView = new RoundedImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bubble = new TextView(context);
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundColor(Color.RED);
        bubble.setGravity(Gravity.CENTER);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        update();
    }

    public void setImageUrl(String imageUrl) {
        Glide.with(getContext()).load(imageUrl).into(imageView);
    }

    public void setOnGoingCall(boolean onGoingCall) {
        this.onGoingCall = onGoingCall;
        update();
    }

    public void setMuteEnabled(boolean muteEnabled) {
        this.muteEnabled = muteEnabled;
        update();
    }

    public void setChatConnected(boolean chatConnected) {
        this.chatConnected = chatConnected;
        update();
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
        update();
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void clearUnreadMessageCount() {
        setUnreadMessageCount(0);
    }

    private void update() {
        imageView.setAlpha(onGoingCall && !muteEnabled ? 1f : 0.6f);
        bubble.setText(String.valueOf(unreadMessageCount));
        bubble.setVisibility(chatConnected && unreadMessageCount > 0 ? View.VISIBLE : View.GONE);
    }
}
