/*
 * Binds the call details panel's views to the target's fields and sends taps on three of them to
 * its handler methods. bind finds each view by id in the source, casts it to the field's type and
 * stores it. The mute toggle, the end-call button and the back-to-chat control also get a
 * debouncing click listener that calls the target. unbind clears the five stored fields so the
 * target no longer holds the views.
 */
package com.norsanix.android.ui.whiteboard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norsanix.student.R;

public class ConnectCallDetailsView$$ViewBinder<T extends com.norsanix.android.ui.whiteboard.ConnectCallDetailsView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description, rather than returning null, when the id
    // is absent. A layout missing any of these ids therefore stops binding.
    view = finder.findRequiredView(source, R.id.im_profile_icon, "field 'imProfileIcon'");
    target.imProfileIcon = finder.castView(view, R.id.im_profile_icon, "field 'imProfileIcon'");
    view = finder.findRequiredView(source, R.id.tv_call_state, "field 'tvCallState'");
    target.tvCallState = finder.castView(view, R.id.tv_call_state, "field 'tvCallState'");
    view = finder.findRequiredView(source, R.id.tv_user_name, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.tv_user_name, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.tv_mute_state, "field 'tvMuteState' and method 'onToggleMuteState'");
    target.tvMuteState = finder.castView(view, R.id.tv_mute_state, "field 'tvMuteState'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onToggleMuteState();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_end_call, "field 'btnEndCall' and method 'onEndCall'");
    target.btnEndCall = finder.castView(view, R.id.btn_end_call, "field 'btnEndCall'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEndCall();
      }
    });
    // Only a click handler is attached here and no field keeps this view, which is why unbind has
    // no line for it.
    view = finder.findRequiredView(source, R.id.tv_back_to_chat, "method 'onBackToChat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackToChat();
      }
    });
  }

  @Override public void unbind(T target) {
    target.imProfileIcon = null;
    target.tvCallState = null;
    target.tvUserName = null;
    target.tvMuteState = null;
    target.btnEndCall = null;
  }
}
