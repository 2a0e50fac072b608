/*
 * Binds LeadFilterView's cancelIcon and submit fields to the views with ids cancel_icon and
 * submit_button, and nulls both on unbind.
 */
package com.norsanix.android.ui.crm;

import android.view.View;

import butterknife.ButterKnife;

import com.norsanix.student.R;

public class LeadFilterView$$ViewBinder<T extends LeadFilterView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the view is absent. castView then
    // casts it to the field's type.
    view = finder.findRequiredView(source, R.id.cancel_icon, "field 'cancelIcon'");
    target.cancelIcon = finder.castView(view, R.id.cancel_icon, "field 'cancelIcon'");
    view = finder.findRequiredView(source, R.id.submit_button, "field 'submit'");
    target.submit = finder.castView(view, R.id.submit_button, "field 'submit'");
  }

  @Override public void unbind(final T target) {
    target.cancelIcon = null;
    target.submit = null;
  }
}
