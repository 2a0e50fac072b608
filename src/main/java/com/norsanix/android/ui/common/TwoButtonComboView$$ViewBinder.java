/*
 * Wires a TwoButtonComboView: it looks up btn_negative and btn_positive under the source and
 * stores them in btnStart and btnEnd. It routes clicks on both buttons to the target's single
 * onClick, which tells them apart by id. unbind only clears the two fields, and the listeners stay
 * on the views.
 */
package com.norsanix.android.ui.common;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norsanix.student.R;

public class TwoButtonComboView$$ViewBinder<T extends TwoButtonComboView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used in the error ButterKnife raises when the id is not found.
    view = finder.findRequiredView(source, R.id.btn_negative, "field 'btnStart' and method 'onClick'");
    target.btnStart = finder.castView(view, R.id.btn_negative, "field 'btnStart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_positive, "field 'btnEnd' and method 'onClick'");
    target.btnEnd = finder.castView(view, R.id.btn_positive, "field 'btnEnd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.btnStart = null;
    target.btnEnd = null;
  }
}
