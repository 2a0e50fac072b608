/*
 * Screen where the user enters a verification code sent to a contact, while a progress ring on
 * imPhone counts down 30 seconds. A Timer ticks every 100 ms on its own thread and posts each
 * update through a Handler so the ring changes on the UI thread. When time runs out the countdown
 * stops, the resend and "do it later" buttons appear, and the presenter is told through
 * onWaitTimeout. startTime and countDownStopped are saved with instance state, so a recreated
 * screen keeps the original deadline or stays stopped. Button clicks, back presses and the view
 * callbacks in VerifyContact.View all go through VerifyContactPresenter.
 */
package com.norsanix.android.ui.signup.verifyContact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.StudentResProvider;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.sharedpreferences.authentication.IStudentProfilePreferenceReader;
import com.norsanix.android.sharedpreferences.authentication.IStudentProfilePreferenceWriter;
import com.norsanix.android.sharedpreferences.authentication.StudentProfilePreferenceReader;
import com.norsanix.android.sharedpreferences.authentication.StudentProfilePreferenceWriter;
import com.norsanix.android.ui.base.BaseMVPActivity;
import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.common.CircularMusicProgressBar;
import com.norsanix.student.R;

import java.util.Timer;
import java.util.TimerTask;

import junit.framework.Assert;

public class VerifyContactActivity extends BaseMVPActivity implements VerifyContact.View {
    private static final String TAG = VerifyContactActivity.class.getSimpleName();

    @Bind(R.id.tv_phone_number)
    TextView tvPhoneNumber;
    @Bind(R.id.et_otp)
    EditText etOtp;
    @Bind(R.id.btn_resend)
    Button btnResend;
    @Bind(R.id.btn_negative)
    Button btnNegative;
    @Bind(R.id.btn_positive)
    Button btnPositive;
    @Bind(R.id.view_button_container)
    LinearLayout viewButtonContainer;
    @Bind(R.id.im_phone)
    CircularMusicProgressBar imPhone;
    @Bind(R.id.view_otp_container)
    LinearLayout viewOtpContainer;

    /**
     * Created in onCreate on the UI thread; the timer posts every progress update through it.
     */
    Handler handler;
    /**
     * Wall-clock milliseconds at which the countdown began; it is kept across recreation so the
     * deadline does not reset.
     */
    long startTime;
    private Timer countDownTimer;
    /**
     * Saved with instance state so a recreated screen shows the buttons instead of restarting the
     * ring.
     */
    boolean countDownStopped;

    String contact;
    UserParcel userParcel;

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * The extra keys "contact" and "user" must match those read in readArguments.
     */
    public static Intent createIntent(Context ctx, String contact, UserParcel idParcel) {
        Intent intent = new Intent(ctx, VerifyContactActivity.class);
        intent.putExtra("contact", contact);
        intent.putExtra("user", idParcel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate so that userParcel is already set whenever
        // buildPresenter runs during or after it.
        readArguments(getIntent().getExtras());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_contact);
        ButterKnife.bind(this);

        // Resend and "do it later" stay hidden until the countdown stops.
        hideViews(btnNegative, btnResend);
        if (contact != null) {
            tvPhoneNumber.setText(contact);
        }
        btnPositive.setText(R.string.button_submit);
        btnNegative.setText(R.string.action_do_it_later);

        // Must exist before startCountDown, because the first tick is scheduled with zero delay
        // and posts through it.
        handler = new Handler();
        startCountDown(savedInstanceState);
    }

    private void readArguments(Bundle args) {
        // Throws if the intent carries no extras, and the assertion fails if no user parcel was
        // passed.
        contact = args.getString("contact");
        userParcel = args.getParcelable("user");
        Assert.assertNotNull(userParcel);
    }

    private void startCountDown(Bundle savedInstanceState) {
        // -1 marks a missing saved value. Example: a screen recreated 10 s in keeps the old
        // startTime, so the ring resumes near 33% rather than 0%.
        startTime = (savedInstanceState != null
                && savedInstanceState.getLong("start_time", -1) != -1)
                ? savedInstanceState.getLong("start_time") :
                System.currentTimeMillis();
        Log.vf(TAG, "::startCountDown::");
        // Update the progress ring every 100 ms
        countDownTimer = new Timer();
        // The Timer is still created in this branch so that later cancel calls have an object to
        // act on.
        if (savedInstanceState != null && savedInstanceState.getBoolean("countdown_stopped", false)) {
            stopCountDown();
            return;
        }
        // First run with no delay, then every 100 ms at a fixed rate.
        countDownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, so views are only touched through the handler.
                handler.post(this::updateProgress);
            }

            /**
             * Performed on UI thread.
             */
            private void updateProgress() {
                // Elapsed time as a share of 30 000 ms; for example 15 000 ms gives 50.0.
                final float percent = (System.currentTimeMillis() - startTime) / 30000.0F * 100;
                imPhone.setValue(percent);
                // Strictly greater than 100, so the timeout fires on the first tick past 30 s.
                if (percent > 100) {
                    stopCountDown();
                    ((VerifyContactPresenter) presenter).onWaitTimeout();
                }
            }
        }, 0, 100L);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by startCountDown when the activity is recreated.
        outState.putLong("start_time", startTime);
        outState.putBoolean("countdown_stopped", countDownStopped);
    }

    protected VerifyContactPresenter buildPresenter() {
        // The model is built from userParcel, so this relies on readArguments having run already.
        VerifyContactService model = new VerifyContactService(userParcel);
        IStudentProfilePreferenceWriter preferenceWriter = StudentProfilePreferenceWriter.getStudentInstance();
        IStudentProfilePreferenceReader preferenceReader = StudentProfilePreferenceReader.getStudentInstance();
        EventBusImpl eventBus = EventBusImpl.getInstance();
        return new VerifyContactPresenter(model, new StudentResProvider(this), preferenceWriter, preferenceReader, eventBus);
    }

    @Override
    public void finish(boolean isVerified) {
        // Reports the outcome to the calling activity before closing.
        setResult(isVerified ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void setOTP(String otp) {
        Log.vf(TAG, "::setOTP:: otp = [" + otp + "]");
        // A received code ends the wait, so the timeout cannot fire afterwards, and the resend and
        // later buttons are shown.
        stopCountDown();
        etOtp.setText(otp);
        AppUtils.hideKeyboard(this, etOtp);
    }

    @Override
    public void onResendSuccess() {
        Log.vf(TAG, "::onResendSuccess::");
        Toast.makeText(this, R.string.message_verification_code_resent, Toast.LENGTH_SHORT).show();
    }

    final void stopCountDown() {
        // Timer.cancel may be called more than once, so repeat calls here and in onDestroy do no
        // harm.
        countDownStopped = true;
        countDownTimer.cancel();
        showViews(btnResend, btnNegative);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so it no longer posts updates to a destroyed activity.
        countDownTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when canGoBack returns false; when it returns true the
        // press is consumed here.
        if (!((VerifyContactPresenter) presenter).canGoBack()) {
            super.onBackPressed();
        }
    }

    @OnClick({R.id.btn_resend, R.id.btn_positive, R.id.btn_negative})
    public void onClick(View view) {
        AppUtils.hideKeyboard(this, etOtp);
        // Any button except submit ends the countdown for good, including resend.
        if (view.getId() != R.id.btn_positive) {
            countDownTimer.cancel();
        }
        // Dispatches by the clicked id that the binder forwards to this one handler.
        switch (view.getId()) {
            case R.id.btn_resend:
                ((VerifyContactPresenter) presenter).resendCode();
                break;
            case R.id.btn_positive:
                ((VerifyContactPresenter) presenter).onSubmitCode(etOtp.getText().toString());
                break;
            case R.id.btn_negative:
                ((VerifyContactPresenter) presenter).skipVerification();
                break;
        }
    }
}
