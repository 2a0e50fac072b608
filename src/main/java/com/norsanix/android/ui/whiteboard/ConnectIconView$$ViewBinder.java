/*
 * Binds the connect icon's profile image and call-state text to the target's fields by id. Binding
 * fails if either view is missing or has another type. There are no click handlers; unbind clears
 * both fields.
 */
package com.norsanix.android.ui.whiteboard;

import android.view.View;

import butterknife.ButterKnife;

import com.norsanix.student.R;

public class ConnectIconView$$ViewBinder<T extends com.norsanix.android.ui.whiteboard.ConnectIconView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profileImageView, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profileImageView, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.tv_call_state, "field 'tvCallState'");
    target.tvCallState = finder.castView(view, R.id.tv_call_state, "field 'tvCallState'");
  }

  @Override public void unbind(T target) {
    target.profileImageView = null;
    target.tvCallState = null;
  }
}
