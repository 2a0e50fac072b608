/*
 * ButterKnife binder that assigns the caption TextView to AvailabilityHelpScreenView on bind and
 * clears it on unbind.
 */
package com.norsanix.android.ui.zeroLevelScreens;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norsanix.student.R;

public class AvailabilityHelpScreenView$$ViewBinder<T extends AvailabilityHelpScreenView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when tv_caption is absent, and the description string names the field
    // in that error.
    view = finder.findRequiredView(source, R.id.tv_caption, "field 'tvCaption'");
    target.tvCaption = finder.castView(view, R.id.tv_caption, "field 'tvCaption'");
  }

  @Override public void unbind(T target) {
    target.tvCaption = null;
  }
}
