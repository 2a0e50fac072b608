/*
 * Binds CommentBoxView's two child views by id. bind looks up et_comment and tv_comment_display in
 * the source, casts them into the target's fields, and routes debounced clicks on the display view
 * to onEditComment. unbind clears both fields. The lookups are required, so a layout missing
 * either id fails during bind.
 */
package com.norsanix.android.ui.common;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norsanix.student.R;

public class CommentBoxView$$ViewBinder<T extends CommentBoxView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_comment, "field 'etComment'");
    target.etComment = finder.castView(view, R.id.et_comment, "field 'etComment'");
    view = finder.findRequiredView(source, R.id.tv_comment_display, "field 'tvCommentDisplay' and method 'onEditComment'");
    target.tvCommentDisplay = finder.castView(view, R.id.tv_comment_display, "field 'tvCommentDisplay'");
    // Debouncing ignores repeated clicks that arrive before the previous one has been handled, so
    // rapid taps call onEditComment only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEditComment();
      }
    });
  }

  @Override public void unbind(T target) {
    target.etComment = null;
    target.tvCommentDisplay = null;
  }
}
