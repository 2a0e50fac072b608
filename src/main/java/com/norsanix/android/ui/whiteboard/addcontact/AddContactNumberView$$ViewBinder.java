/*
 * Connects the child views of an AddContactNumberView to its fields and click handlers, and
 * disconnects the fields again. bind looks up each required child under the given source, casts it
 * to the field's type and stores it on the target. The three clickable views also get a debouncing
 * listener that forwards the tap to the target's handler. unbind clears the same ten fields.
 */
package com.norsanix.android.ui.whiteboard.addcontact;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norsanix.student.R;

public class AddContactNumberView$$ViewBinder<T extends AddContactNumberView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails if the id is absent from the inflated layout, and its
   * description string names the field and method for that error, so a layout change that drops
   * one of these ids breaks bind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_number_mobile, "field 'tvNumberMobile' and method 'onClickMobile'");
    target.tvNumberMobile = finder.castView(view, R.id.tv_number_mobile, "field 'tvNumberMobile'");
    // DebouncingOnClickListener drops taps that arrive while an earlier click is still being
    // handled, so a quick double tap calls onClickMobile only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClickMobile();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_number_landline, "field 'tvNumberLandline' and method 'onClickLandline'");
    target.tvNumberLandline = finder.castView(view, R.id.tv_number_landline, "field 'tvNumberLandline'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClickLandline();
      }
    });
    view = finder.findRequiredView(source, R.id.view_add_number, "field 'viewAddNumber' and method 'onAddNumber'");
    target.viewAddNumber = finder.castView(view, R.id.view_add_number, "field 'viewAddNumber'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onAddNumber();
      }
    });
    // From here on the views are only stored, with no click wiring, so these seven fields have no
    // listener set here.
    view = finder.findRequiredView(source, R.id.et_phone_number, "field 'etPhoneNumber'");
    target.etPhoneNumber = finder.castView(view, R.id.et_phone_number, "field 'etPhoneNumber'");
    view = finder.findRequiredView(source, R.id.et_std_code, "field 'etStdCodeNumber'");
    target.etStdCodeNumber = finder.castView(view, R.id.et_std_code, "field 'etStdCodeNumber'");
    view = finder.findRequiredView(source, R.id.phoneCode, "field 'phoneCode'");
    target.phoneCode = finder.castView(view, R.id.phoneCode, "field 'phoneCode'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
    view = finder.findRequiredView(source, R.id.tv_message, "field 'tvMessage'");
    target.tvMessage = finder.castView(view, R.id.tv_message, "field 'tvMessage'");
    view = finder.findRequiredView(source, R.id.spinner_contacts, "field 'spinnerContacts'");
    target.spinnerContacts = finder.castView(view, R.id.spinner_contacts, "field 'spinnerContacts'");
    view = finder.findRequiredView(source, R.id.view_spinner_container, "field 'viewSpinnerContainer'");
    target.viewSpinnerContainer = finder.castView(view, R.id.view_spinner_container, "field 'viewSpinnerContainer'");
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.tvNumberMobile = null;
    target.tvNumberLandline = null;
    target.viewAddNumber = null;
    target.etPhoneNumber = null;
    target.etStdCodeNumber = null;
    target.phoneCode = null;
    target.tvStatus = null;
    target.tvMessage = null;
    target.spinnerContacts = null;
    target.viewSpinnerContainer = null;
  }
}
