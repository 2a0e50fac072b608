/*
 * Binds the three child views of the inflated layout to the fields of UploadableImageView by id.
 * Butter Knife's findRequiredView and castView fail when a view is missing or has the wrong type.
 * Unbinding nulls the same three fields.
 */
package com.norsanix.android.ui.common.uploadableImageView;

import android.view.View;

import butterknife.ButterKnife;

import com.norsanix.student.R;

public class UploadableImageView$$ViewBinder<T extends UploadableImageView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.im_image, "field 'imAttachment'");
    target.imAttachment = finder.castView(view, R.id.im_image, "field 'imAttachment'");
    view = finder.findRequiredView(source, R.id.btn_status, "field 'btnStatus'");
    target.btnStatus = finder.castView(view, R.id.btn_status, "field 'btnStatus'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
  }

  @Override public void unbind(T target) {
    target.imAttachment = null;
    target.btnStatus = null;
    target.progressBar = null;
  }
}
