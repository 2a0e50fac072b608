package com.norsanix.android.ui.signup;

import com.norsanix.android.App;
import com.norsanix.android.ui.MainActivity;
import com.norsanix.android.ui.instaHelp.askDoubt.AskDoubtActivity;
import com.norsanix.android.ui.instaHelp.askDoubt.ComposeQuestionActivity;
import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfoActivity;
import com.norsanix.android.ui.signup.verifyContact.VerifyContactActivity;
import com.norsanix.host.Device;
import com.norsanix.student.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** A new user asks a doubt before having an account: the doubt, the class and subject, then the ask-doubt sign-up form. */
final class AskDoubtFlow {

    private AskDoubtFlow() {
    }

    /** Starts the program as a new user and reaches the logged-out ask-doubt screen. */
    static void toAskDoubt(Device device) {
        device.launch(MainActivity.class);
        device.waitFor(SignupActivity.class, 20000);
        // The logged-out ask-doubt screen, as MainActivity opens it after the onboarding (request 101).
        device.open(AskDoubtActivity.createIntent(RuntimeEnvironment.getApplication(), App.getInstance().getAppConfigParcel()));
        device.runUntil(() -> device.current().findViewById(R.id.view_doubt_box).isShown(), 10000);
    }

    static AskDoubtSignupActivity toSignupForm(Device device, String name, String email, String phone) {
        toAskDoubt(device);
        device.click(R.id.view_doubt_box);
        device.waitFor(ComposeQuestionActivity.class, 10000);
        device.type(R.id.et_doubt, "Why is the sky blue?");
        device.click(R.id.btn_submit);
        device.waitFor(GradeInfoActivity.class, 10000);
        device.runUntil(() -> device.visibleTexts().contains("9"), 10000);
        device.clickText("9");
        device.runUntil(() -> device.visibleTexts().contains("Physics"), 10000);
        device.clickText("Physics");
        device.click(R.id.btn_submit);
        AskDoubtSignupActivity form = device.waitFor(AskDoubtSignupActivity.class, 10000);
        device.type(R.id.et_name, name);
        device.type(R.id.et_email, email);
        device.type(R.id.et_phone, phone);
        return form;
    }

    /** Sends a wrong code on the verification screen, sees it refused, and closes the error. */
    static void sendWrongCode(Device device, VerifyContactActivity verify) {
        device.type(R.id.et_otp, "00000");
        device.click(R.id.btn_positive);
        String failed = verify.getString(R.string.error_contact_verification);
        assertTrue(device.runUntil(() -> Device.textsIn(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(failed), 15000));
        ShadowDialog.getLatestDialog().dismiss();
    }
}
