/*
 * Binds the compose-question layout to ComposeQuestionActivity. It looks up each required view by
 * id, casts it into the matching activity field, and attaches debounced click listeners to the
 * attachment image and the editor container. bind must run before the activity uses those fields.
 * unbind sets the fields back to null so the activity stops holding the views.
 */
package com.norsanix.android.ui.instaHelp.askDoubt;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norsanix.student.R;

public class ComposeQuestionActivity$$ViewBinder<T extends ComposeQuestionActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description when the id is missing, so a layout
        // that drops one of these views fails at bind time.
        view = (View) finder.findRequiredView(source, R.id.im_attachment, "field 'imAttachment' and method 'onClick'");
        target.imAttachment = (ImageView) finder.castView(view, R.id.im_attachment, "field 'imAttachment'");
        // DebouncingOnClickListener ignores rapid repeat taps, so a double tap triggers onClick
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick();
            }
        });
        target.etDoubt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.et_doubt, "field 'etDoubt'"), R.id.et_doubt, "field 'etDoubt'");
        target.viewToolsContainer = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.view_tools_container, "field 'viewToolsContainer'"), R.id.view_tools_container, "field 'viewToolsContainer'");
        target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        // The container has no field of its own; only its click handler is bound.
        view = (View) finder.findRequiredView(source, R.id.view_container, "method 'onClickEditor'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickEditor();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.imAttachment = null;
        target.etDoubt = null;
        target.viewToolsContainer = null;
        target.toolbar = null;
    }
}
