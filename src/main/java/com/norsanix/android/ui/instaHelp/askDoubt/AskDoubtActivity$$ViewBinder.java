/*
 * Copies the ask-doubt screen's views into the matching fields of an AskDoubtActivity, and clears
 * them again later. bind looks up each id under source through the finder and, for typed fields,
 * casts the found view to the field's type. The quoted field name only labels that lookup in any
 * failure message. unbind nulls exactly the fields that bind set, so the activity stops holding
 * the view hierarchy once it is released.
 */
package com.norsanix.android.ui.instaHelp.askDoubt;

import android.view.View;

import butterknife.ButterKnife;

import com.norsanix.student.R;

public class AskDoubtActivity$$ViewBinder<T extends AskDoubtActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup depends only on its own id, so the order of the pairs below does not change the
     * result.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One scratch variable is reused for every lookup, and each pair of lines finds a required
        // view by id and then stores it. An id missing from the layout makes findRequiredView fail
        // at that pair, which leaves the later fields unset.
        View view;
        view = finder.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit'");
        target.btnSubmit = finder.castView(view, R.id.btn_submit, "field 'btnSubmit'");
        view = finder.findRequiredView(source, R.id.view_recently_added_question, "field 'viewRecentlyAddedQuestion'");
        target.viewRecentlyAddedQuestion = finder.castView(view, R.id.view_recently_added_question, "field 'viewRecentlyAddedQuestion'");
        view = finder.findRequiredView(source, R.id.tv_already_a_user, "field 'tvAlreadyAUser'");
        target.tvAlreadyAUser = finder.castView(view, R.id.tv_already_a_user, "field 'tvAlreadyAUser'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.view_doubt_box, "field 'viewDoubtBox'");
        target.viewDoubtBox = finder.castView(view, R.id.view_doubt_box, "field 'viewDoubtBox'");
        view = finder.findRequiredView(source, R.id.im_attachment, "field 'imAttachment'");
        target.imAttachment = finder.castView(view, R.id.im_attachment, "field 'imAttachment'");
        view = finder.findRequiredView(source, R.id.tv_question, "field 'tvQuestion'");
        target.tvQuestion = finder.castView(view, R.id.tv_question, "field 'tvQuestion'");
        view = finder.findRequiredView(source, R.id.view_my_doubts, "field 'viewMyDoubts'");
        target.viewMyDoubts = finder.castView(view, R.id.view_my_doubts, "field 'viewMyDoubts'");
        view = finder.findRequiredView(source, R.id.view_my_doubts_container, "field 'viewMyDoubtsContainer'");
        target.viewMyDoubtsContainer = finder.castView(view, R.id.view_my_doubts_container, "field 'viewMyDoubtsContainer'");
        view = finder.findRequiredView(source, R.id.tv_label_onboard, "field 'tvLabelOnboard'");
        target.tvLabelOnboard = finder.castView(view, R.id.tv_label_onboard, "field 'tvLabelOnboard'");
        view = finder.findRequiredView(source, R.id.view_recent_doubts_container, "field 'viewRecentDoubtsContainer'");
        target.viewRecentDoubtsContainer = finder.castView(view, R.id.view_recent_doubts_container, "field 'viewRecentDoubtsContainer'");
        // viewZeroLevel and viewCursor are declared as plain View, so no cast is needed and the
        // found view is stored directly.
        view = finder.findRequiredView(source, R.id.view_zero_level, "field 'viewZeroLevel'");
        target.viewZeroLevel = view;
        view = finder.findRequiredView(source, R.id.view_cursor, "field 'viewCursor'");
        target.viewCursor = view;
        view = finder.findRequiredView(source, R.id.tv_step_1, "field 'tvStep1'");
        target.tvStep1 = finder.castView(view, R.id.tv_step_1, "field 'tvStep1'");
        view = finder.findRequiredView(source, R.id.tv_step_2, "field 'tvStep2'");
        target.tvStep2 = finder.castView(view, R.id.tv_step_2, "field 'tvStep2'");
    }

    /**
     * Must list the same fields as bind, since a field left out here would keep its view
     * referenced after unbinding.
     */
    @Override
    public void unbind(T target) {
        target.btnSubmit = null;
        target.viewRecentlyAddedQuestion = null;
        target.tvAlreadyAUser = null;
        target.toolbar = null;
        target.viewDoubtBox = null;
        target.imAttachment = null;
        target.tvQuestion = null;
        target.viewMyDoubts = null;
        target.viewMyDoubtsContainer = null;
        target.tvLabelOnboard = null;
        target.viewRecentDoubtsContainer = null;
        target.viewZeroLevel = null;
        target.viewCursor = null;
        target.tvStep1 = null;
        target.tvStep2 = null;
    }
}
