/*
 * Attaches the signup activity's views to its fields once the layout exists, and detaches them
 * again. bind looks up each view by id in the given source, casts it to the field's type and
 * stores it on the target. The submit button's click is routed to the activity's onSubmit. unbind
 * clears every field that bind set.
 */
package com.norsanix.android.ui.signup;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norsanix.student.R;

public class AskDoubtSignupActivity$$ViewBinder<T extends AskDoubtSignupActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, rather than returning null, when the layout lacks the id, and the
    // quoted text names the field in that error.
    view = finder.findRequiredView(source, R.id.im_tick_image, "field 'imTickImage'");
    target.imTickImage = finder.castView(view, R.id.im_tick_image, "field 'imTickImage'");
    view = finder.findRequiredView(source, R.id.et_name, "field 'etName'");
    target.etName = finder.castView(view, R.id.et_name, "field 'etName'");
    view = finder.findRequiredView(source, R.id.et_email, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.et_email, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.et_phone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.et_phone_code, "field 'etPhoneCode'");
    target.etPhoneCode = finder.castView(view, R.id.et_phone_code, "field 'etPhoneCode'");
    view = finder.findRequiredView(source, R.id.tv_label_otp, "field 'tvLabelOtp'");
    target.tvLabelOtp = finder.castView(view, R.id.tv_label_otp, "field 'tvLabelOtp'");
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onSubmit'");
    target.btnSubmit = finder.castView(view, R.id.btn_submit, "field 'btnSubmit'");
    // The debouncing listener turns rapid repeat taps into a single onSubmit call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onSubmit();
      }
    });
  }

  /**
   * Clearing the fields drops the references to views, so they cannot be reached after the
   * target's layout is gone.
   */
  @Override public void unbind(T target) {
    target.imTickImage = null;
    target.etName = null;
    target.etEmail = null;
    target.etPhone = null;
    target.etPhoneCode = null;
    target.tvLabelOtp = null;
    target.btnSubmit = null;
  }
}
