/*
 * Connects IncomingCallDialogFragment to its inflated layout. bind finds the caller-name TextView
 * and the accept and reject buttons in source, stores the TextView on the target, and sends button
 * clicks to onAcceptCall and onRejectCall. unbind clears only the stored TextView, because the
 * click listeners hold no field on the target.
 */
package com.norsanix.android.ui.whiteboard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norsanix.student.R;

public class IncomingCallDialogFragment$$ViewBinder<T extends IncomingCallDialogFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_caller_name, "field 'tvCallerName'");
    target.tvCallerName = finder.castView(view, R.id.tv_caller_name, "field 'tvCallerName'");
    view = finder.findRequiredView(source, R.id.btn_accept_call, "method 'onAcceptCall'");
    // The debouncing listener drops a click that arrives before an earlier one has been processed,
    // so a quick double tap reaches onAcceptCall once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAcceptCall();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_reject_call, "method 'onRejectCall'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onRejectCall();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvCallerName = null;
  }
}
