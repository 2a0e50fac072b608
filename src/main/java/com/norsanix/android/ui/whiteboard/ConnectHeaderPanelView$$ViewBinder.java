/*
 * Binds the header panel's views to the target's fields and sends taps on four controls to its
 * handler methods. For each id, bind finds the view in the source, casts it to the field's type
 * and stores it. Clickable controls also get a debouncing listener that calls one target method.
 * The back button gets only a listener and no field. unbind clears the six stored fields so the
 * target stops referencing the inflated views.
 */
package com.norsanix.android.ui.whiteboard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norsanix.student.R;

public class ConnectHeaderPanelView$$ViewBinder<T extends com.norsanix.android.ui.whiteboard.ConnectHeaderPanelView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with its quoted description if the id is missing from the layout. A view
    // of the wrong type also fails the cast with that description.
    view = finder.findRequiredView(source, R.id.iv_profile, "field 'ivProfile'");
    target.ivProfile = finder.castView(view, R.id.iv_profile, "field 'ivProfile'");
    view = finder.findRequiredView(source, R.id.tv_user_name, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.tv_user_name, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.tv_session_time, "field 'viewSessionTime'");
    target.viewSessionTime = finder.castView(view, R.id.tv_session_time, "field 'viewSessionTime'");
    // From here on, each clickable view gets its own ButterKnife debouncing listener, which
    // filters repeated taps before calling exactly one target method.
    view = finder.findRequiredView(source, R.id.btn_call_state, "field 'btnCallState' and method 'onCallStateClick'");
    target.btnCallState = finder.castView(view, R.id.btn_call_state, "field 'btnCallState'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCallStateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.view_end_session, "field 'viewEndSession' and method 'onEndSession'");
    target.viewEndSession = finder.castView(view, R.id.view_end_session, "field 'viewEndSession'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEndSession();
      }
    });
    view = finder.findRequiredView(source, R.id.view_more_options, "field 'viewMoreOptions' and method 'onShowMoreOptions'");
    target.viewMoreOptions = finder.castView(view, R.id.view_more_options, "field 'viewMoreOptions'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowMoreOptions();
      }
    });
    // Only the click is wired here, so unbind has nothing to clear for this control.
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override public void unbind(T target) {
    target.ivProfile = null;
    target.tvUserName = null;
    target.viewSessionTime = null;
    target.btnCallState = null;
    target.viewEndSession = null;
    target.viewMoreOptions = null;
  }
}
