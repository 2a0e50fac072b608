/*
 * Generated ButterKnife binder: bind finds the header and call-details views by id in the source,
 * fails if either is missing, and casts them into the fragment's fields.
 */
package com.norsanix.android.ui.whiteboard;

import android.view.View;

import butterknife.ButterKnife;

import com.norsanix.student.R;

public class ConnectProfileFragment$$ViewBinder<T extends ConnectProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_header, "field 'viewHeader'");
    target.viewHeader = finder.castView(view, R.id.view_header, "field 'viewHeader'");
    view = finder.findRequiredView(source, R.id.view_call_details, "field 'viewCallDetails'");
    target.viewCallDetails = finder.castView(view, R.id.view_call_details, "field 'viewCallDetails'");
  }

  /**
   * Clears both fields so the fragment keeps no views after unbinding.
   */
  @Override public void unbind(T target) {
    target.viewHeader = null;
    target.viewCallDetails = null;
  }
}
