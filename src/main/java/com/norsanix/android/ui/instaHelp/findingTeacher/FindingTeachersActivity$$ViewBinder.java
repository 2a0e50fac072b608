/*
 * Connects FindingTeachersActivity to its layout: bind finds each view by id, casts it to the
 * field's type and stores it on the activity, then wires the done button's click to onDone, and
 * unbind clears the same eight fields.
 */
package com.norsanix.android.ui.instaHelp.findingTeacher;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norsanix.student.R;

public class FindingTeachersActivity$$ViewBinder<T extends com.norsanix.android.ui.instaHelp.findingTeacher.FindingTeachersActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is not in the layout, so each
    // of these views is mandatory.
    view = finder.findRequiredView(source, R.id.tv_message, "field 'tvMessage'");
    target.tvMessage = finder.castView(view, R.id.tv_message, "field 'tvMessage'");
    view = finder.findRequiredView(source, R.id.view_container_teacher_busy, "field 'viewContainerTeacherBusy'");
    target.viewContainerTeacherBusy = finder.castView(view, R.id.view_container_teacher_busy, "field 'viewContainerTeacherBusy'");
    view = finder.findRequiredView(source, R.id.tv_title_1, "field 'tvTitle1'");
    target.tvTitle1 = finder.castView(view, R.id.tv_title_1, "field 'tvTitle1'");
    view = finder.findRequiredView(source, R.id.tv_title_2, "field 'tvTitle2'");
    target.tvTitle2 = finder.castView(view, R.id.tv_title_2, "field 'tvTitle2'");
    view = finder.findRequiredView(source, R.id.view_spinner_wheel, "field 'viewSpinnerWheel'");
    // No cast is needed because the field is declared as a plain View.
    target.viewSpinnerWheel = view;
    view = finder.findRequiredView(source, R.id.pager_container, "field 'pagerContainer'");
    target.pagerContainer = finder.castView(view, R.id.pager_container, "field 'pagerContainer'");
    view = finder.findRequiredView(source, R.id.im_found_teacher, "field 'imFoundTeacher'");
    target.imFoundTeacher = finder.castView(view, R.id.im_found_teacher, "field 'imFoundTeacher'");
    // The description names the method too, since this one lookup serves both the field and the
    // click handler.
    view = finder.findRequiredView(source, R.id.btn_done, "field 'btnDone' and method 'onDone'");
    target.btnDone = finder.castView(view, R.id.btn_done, "field 'btnDone'");
    // The debouncing listener filters out rapid repeated clicks before onDone is called.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onDone();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Drops each view reference, so the activity holds none of them after unbind.
    target.tvMessage = null;
    target.viewContainerTeacherBusy = null;
    target.tvTitle1 = null;
    target.tvTitle2 = null;
    target.viewSpinnerWheel = null;
    target.pagerContainer = null;
    target.imFoundTeacher = null;
    target.btnDone = null;
  }
}
