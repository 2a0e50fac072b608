/*
 * Binds the activity's eight view fields to their layout ids and sends clicks on the resend,
 * negative and positive buttons to the activity's single onClick. findRequiredView fails with the
 * quoted description when an id is absent from the inflated layout, and castView converts the
 * found view to the field's type. unbind clears every field so the activity no longer holds view
 * references afterwards.
 */
package com.norsanix.android.ui.signup.verifyContact;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norsanix.android.ui.common.CircularMusicProgressBar;
import com.norsanix.student.R;

public class VerifyContactActivity$$ViewBinder<T extends VerifyContactActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_phone_number, "field 'tvPhoneNumber'");
        target.tvPhoneNumber = finder.castView(view, R.id.tv_phone_number, "field 'tvPhoneNumber'");
        view = finder.findRequiredView(source, R.id.et_otp, "field 'etOtp'");
        target.etOtp = finder.castView(view, R.id.et_otp, "field 'etOtp'");
        // The same local view is reused; the listener goes on the found view, which is also the
        // object stored in btnResend.
        view = finder.findRequiredView(source, R.id.btn_resend, "field 'btnResend' and method 'onClick'");
        target.btnResend = finder.castView(view, R.id.btn_resend, "field 'btnResend'");
        // All three buttons share one handler, so the activity tells them apart by view id;
        // DebouncingOnClickListener filters rapid repeat clicks before doClick runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_negative, "field 'btnNegative' and method 'onClick'");
        target.btnNegative = finder.castView(view, R.id.btn_negative, "field 'btnNegative'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_positive, "field 'btnPositive' and method 'onClick'");
        target.btnPositive = finder.castView(view, R.id.btn_positive, "field 'btnPositive'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.view_button_container, "field 'viewButtonContainer'");
        target.viewButtonContainer = finder.castView(view, R.id.view_button_container, "field 'viewButtonContainer'");
        view = finder.findRequiredView(source, R.id.im_phone, "field 'imPhone'");
        target.imPhone = finder.castView(view, R.id.im_phone, "field 'imPhone'");
        view = finder.findRequiredView(source, R.id.view_otp_container, "field 'viewOtpContainer'");
        target.viewOtpContainer = finder.castView(view, R.id.view_otp_container, "field 'viewOtpContainer'");
    }

    @Override
    public void unbind(final T target) {
        // Nulls the same eight fields that bind set, so any use after unbinding fails with a
        // NullPointerException rather than touching stale views.
        target.tvPhoneNumber = null;
        target.etOtp = null;
        target.btnResend = null;
        target.btnNegative = null;
        target.btnPositive = null;
        target.viewButtonContainer = null;
        target.imPhone = null;
        target.viewOtpContainer = null;
    }
}
