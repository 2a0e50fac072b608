/*
 * Binds the six annotated view fields of GradeInfoActivity to views found by id in the given
 * source, and clears them again in unbind. Each lookup goes through findRequiredView, so a missing
 * id fails with the quoted field name. castView then converts the found view to the field's
 * declared type.
 */
package com.norsanix.android.ui.instaHelp.gradeInfo;

import android.view.View;

import butterknife.ButterKnife;

import com.norsanix.student.R;

public class GradeInfoActivity$$ViewBinder<T extends com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.view_grades_list, "field 'viewGradesList'");
        target.viewGradesList = finder.castView(view, R.id.view_grades_list, "field 'viewGradesList'");
        view = finder.findRequiredView(source, R.id.view_subjects_list, "field 'viewSubjectsList'");
        target.viewSubjectsList = finder.castView(view, R.id.view_subjects_list, "field 'viewSubjectsList'");
        view = finder.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit'");
        target.btnSubmit = finder.castView(view, R.id.btn_submit, "field 'btnSubmit'");
        // viewDivider is declared as a plain View, so it is assigned without a cast.
        view = finder.findRequiredView(source, R.id.view_divider, "field 'viewDivider'");
        target.viewDivider = view;
        view = finder.findRequiredView(source, R.id.tv_label_subject, "field 'tvLabelSubject'");
        target.tvLabelSubject = finder.castView(view, R.id.tv_label_subject, "field 'tvLabelSubject'");
        view = finder.findRequiredView(source, R.id.tv_label_grade, "field 'tvLabelGrade'");
        target.tvLabelGrade = finder.castView(view, R.id.tv_label_grade, "field 'tvLabelGrade'");
    }

    /**
     * Nulls every field bound above so the activity stops holding its views; a field added to bind
     * must also be cleared here.
     */
    @Override
    public void unbind(T target) {
        target.viewGradesList = null;
        target.viewSubjectsList = null;
        target.btnSubmit = null;
        target.viewDivider = null;
        target.tvLabelSubject = null;
        target.tvLabelGrade = null;
    }
}
