/*
 * Binds the eight widgets of MyDoubtDetailActivity from its content view by id, and attaches click
 * handlers to two of them: the attachment image calls onOpenImage and the open-chat button calls
 * onOpenChat. Each listener is a DebouncingOnClickListener, so a second tap arriving before the
 * first is handled does not fire the handler again. unbind nulls the fields but does not remove
 * the listeners from the views.
 */
package com.norsanix.android.ui.instaHelp.doubtDetail;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norsanix.student.R;

public class MyDoubtDetailActivity$$ViewBinder<T extends com.norsanix.android.ui.instaHelp.doubtDetail.MyDoubtDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method, so an error for a missing view points
    // at both bindings.
    view = finder.findRequiredView(source, R.id.im_attachment, "field 'imAttachment' and method 'onOpenImage'");
    target.imAttachment = finder.castView(view, R.id.im_attachment, "field 'imAttachment'");
    // view still holds the image found above, so the listener lands on the same widget just stored
    // in imAttachment. target is final so the listener can capture it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onOpenImage();
      }
    });
    view = finder.findRequiredView(source, R.id.view_tags, "field 'viewTags'");
    target.viewTags = finder.castView(view, R.id.view_tags, "field 'viewTags'");
    view = finder.findRequiredView(source, R.id.tv_question, "field 'tvQuestion'");
    target.tvQuestion = finder.castView(view, R.id.tv_question, "field 'tvQuestion'");
    view = finder.findRequiredView(source, R.id.tv_grade, "field 'tvGrade'");
    target.tvGrade = finder.castView(view, R.id.tv_grade, "field 'tvGrade'");
    view = finder.findRequiredView(source, R.id.tv_subject, "field 'tvSubject'");
    target.tvSubject = finder.castView(view, R.id.tv_subject, "field 'tvSubject'");
    view = finder.findRequiredView(source, R.id.btn_open_chat, "field 'btnOpenChat' and method 'onOpenChat'");
    target.btnOpenChat = finder.castView(view, R.id.btn_open_chat, "field 'btnOpenChat'");
    // Same pattern as the image: the listener is set on the button view that was just cast into
    // btnOpenChat.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onOpenChat();
      }
    });
    view = finder.findRequiredView(source, R.id.view_status, "field 'viewStatus'");
    target.viewStatus = finder.castView(view, R.id.view_status, "field 'viewStatus'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
  }

  /**
   * Clears every field that bind assigned.
   */
  @Override public void unbind(T target) {
    target.imAttachment = null;
    target.viewTags = null;
    target.tvQuestion = null;
    target.tvGrade = null;
    target.tvSubject = null;
    target.btnOpenChat = null;
    target.viewStatus = null;
    target.tvStatus = null;
  }
}
