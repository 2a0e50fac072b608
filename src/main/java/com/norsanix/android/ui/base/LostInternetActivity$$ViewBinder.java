/*
 * Connects the retry button to LostInternetActivity.onClick when ButterKnife.bind runs. A
 * debouncing listener collapses rapid repeated taps, and unbind has nothing to release.
 */
package com.norsanix.android.ui.base;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norsanix.student.R;

public class LostInternetActivity$$ViewBinder<T extends LostInternetActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails if btn_retry is absent from the bound layout; the string names the method for that
    // error.
    view = (View) finder.findRequiredView(source, R.id.btn_retry, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
