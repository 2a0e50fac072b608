/*
 * Copies the sign-up screen's views into the activity's package-visible fields and attaches a
 * click handler to the sign-in button; unbind later clears those same fifteen fields. For each
 * view, bind asks the Finder to look it up by id inside source and then casts it to the field's
 * declared type. If the view is absent or has the wrong type, ButterKnife throws and includes the
 * quoted description so the failing field is named. The activity must have set its content view
 * before bind runs, or every lookup fails.
 */
package com.norsanix.android.ui.signup;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norsanix.student.R;

public class SignupActivity$$ViewBinder<T extends SignupActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  @SuppressWarnings("unchecked")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Scratch reference reused for each lookup; only its last value, the sign-in button, is used
    // after the loop of assignments.
    View view;
    view = (View) finder.findRequiredView(source, R.id.et_name, "field 'etName'");
    target.etName = finder.castView(view, R.id.et_name, "field 'etName'");
    view = (View) finder.findRequiredView(source, R.id.et_email, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.et_email, "field 'etEmail'");
    view = (View) finder.findRequiredView(source, R.id.et_pswd, "field 'etPswd'");
    target.etPswd = finder.castView(view, R.id.et_pswd, "field 'etPswd'");
    view = (View) finder.findRequiredView(source, R.id.et_phone_number, "field 'etPhoneNumber'");
    target.etPhoneNumber = finder.castView(view, R.id.et_phone_number, "field 'etPhoneNumber'");
    view = (View) finder.findRequiredView(source, R.id.btn_signup, "field 'btnSignup'");
    target.btnSignup = finder.castView(view, R.id.btn_signup, "field 'btnSignup'");
    view = (View) finder.findRequiredView(source, R.id.btn_facebook_signup, "field 'btnFacebookSignup'");
    target.btnFacebookSignup = finder.castView(view, R.id.btn_facebook_signup, "field 'btnFacebookSignup'");
    view = (View) finder.findRequiredView(source, R.id.btn_google_signup, "field 'btnGoogleSignup'");
    target.btnGoogleSignup = finder.castView(view, R.id.btn_google_signup, "field 'btnGoogleSignup'");
    view = (View) finder.findRequiredView(source, R.id.im_logo, "field 'imLogo'");
    target.imLogo = finder.castView(view, R.id.im_logo, "field 'imLogo'");
    view = (View) finder.findRequiredView(source, R.id.tv_tnc, "field 'tvTnc'");
    target.tvTnc = finder.castView(view, R.id.tv_tnc, "field 'tvTnc'");
    view = (View) finder.findRequiredView(source, R.id.rb_student, "field 'rbStudent'");
    target.rbStudent = finder.castView(view, R.id.rb_student, "field 'rbStudent'");
    view = (View) finder.findRequiredView(source, R.id.rb_parent, "field 'rbParent'");
    target.rbParent = finder.castView(view, R.id.rb_parent, "field 'rbParent'");
    view = (View) finder.findRequiredView(source, R.id.rg_signup_type, "field 'rgSignupType'");
    target.rgSignupType = finder.castView(view, R.id.rg_signup_type, "field 'rgSignupType'");
    view = (View) finder.findRequiredView(source, R.id.til_name, "field 'tilName'");
    target.tilName = finder.castView(view, R.id.til_name, "field 'tilName'");
    view = (View) finder.findRequiredView(source, R.id.view_class_selector, "field 'viewClassSelector'");
    target.viewClassSelector = finder.castView(view, R.id.view_class_selector, "field 'viewClassSelector'");
    // The description names both the field and the click method, so a missing button is reported
    // against both bindings.
    view = (View) finder.findRequiredView(source, R.id.btn_signin, "field 'btnSignin' and method 'onSigin'");
    target.btnSignin = finder.castView(view, R.id.btn_signin, "field 'btnSignin'");
    // ButterKnife's debouncing listener ignores further clicks until the main thread re-enables
    // it, so a fast double tap calls onSigin once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSigin();
      }
    });
  }

  /**
   * Nulling the fields lets the activity drop its view references; the click listener set in bind
   * stays on the button, and the order of these assignments does not matter.
   */
  @Override
  public void unbind(T target) {
    target.etName = null;
    target.etEmail = null;
    target.etPswd = null;
    target.etPhoneNumber = null;
    target.btnSignup = null;
    target.btnFacebookSignup = null;
    target.btnGoogleSignup = null;
    target.imLogo = null;
    target.tvTnc = null;
    target.rbStudent = null;
    target.rbParent = null;
    target.rgSignupType = null;
    target.tilName = null;
    target.viewClassSelector = null;
    target.btnSignin = null;
  }
}
