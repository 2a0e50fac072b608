/*
 * Acts as the view side of the sign-up presenter: it builds the Facebook and Google auth helpers,
 * binds the layout, and gives the presenter Rx streams of button clicks and of the parent/student
 * radio toggle. The presenter calls back through the SignUp.View methods to fill fields, switch
 * hints, show per-field errors, open a dialog or navigate elsewhere. Form data leaves the screen
 * as a SignUpViewModel.Builder read from the widgets at click time. Activity results are forwarded
 * to both helpers so their external sign-in flows can finish.
 */
package com.norsanix.android.ui.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxRadioGroup;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.StudentResProvider;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.ui.LoginActivity;
import com.norsanix.android.ui.MainActivity;
import com.norsanix.android.ui.base.BaseMVPActivity;
import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.base.DialogDescriptor;
import com.norsanix.android.ui.common.LabelledSpinner;
import com.norsanix.android.ui.common.Listable;
import com.norsanix.mock.ui.signup.MockSignupService;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SignupActivity extends BaseMVPActivity implements SignUp.View {
    private static final String TAG = SignupActivity.class.getSimpleName();

    @Bind(R.id.et_name)
    EditText etName;

    @Bind(R.id.et_email)
    EditText etEmail;

    @Bind(R.id.et_pswd)
    EditText etPswd;

    @Bind(R.id.et_phone_number)
    EditText etPhoneNumber;

    @Bind(R.id.btn_signup)
    Button btnSignup;

    @Bind(R.id.btn_facebook_signup)
    LoginButton btnFacebookSignup;

    @Bind(R.id.btn_google_signup)
    Button btnGoogleSignup;

    @Bind(R.id.im_logo)
    ImageView imLogo;

    @Bind(R.id.tv_tnc)
    TextView tvTnc;


    @Bind(R.id.rb_student)
    RadioButton rbStudent;

    @Bind(R.id.rb_parent)
    RadioButton rbParent;

    @Bind(R.id.rg_signup_type)
    RadioGroup rgSignupType;

    @Bind(R.id.til_name)
    TextInputLayout tilName;

    /**
     * Items are Grade wrappers built in setGrades; getSelectedItem can return null when nothing is
     * chosen, which createSignUpBuilder handles.
     */
    @Bind(R.id.view_class_selector)
    LabelledSpinner<Grade> viewClassSelector;

    @Bind(R.id.btn_signin)
    Button btnSignin;

    private GoogleAuthHelper googleAuthHelper;

    private SignUpViewModel.Gender gender;
    /**
     * Stays null until the presenter calls setPhoneCountryCode, and is read only when a sign-up
     * click builds the form data.
     */
    private String phoneCountryCode;
    private FacebookAuthHelper facebookAuthHelper;

    /**
     * Delegates to buildPresenter, which is protected so a subclass can supply a different
     * presenter.
     */
    @Override protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, SignupActivity.class);
    }

    /**
     * buildPresenter passes the helper fields to the presenter, so both helpers are created and
     * initialised before super.onCreate runs.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        facebookAuthHelper = new FacebookAuthHelper(this);
        googleAuthHelper = new GoogleAuthHelper(this);
        facebookAuthHelper.initFacebookSdk();
        googleAuthHelper.buildApiClient(); // initialises the client

        super.onCreate(savedInstanceState);

        // A restored presenter still holds helpers that were built with the earlier activity
        // instance, so it is given the ones bound to this instance.
        if (presenterRestored) {
            // the presenter was restored, so it gets the new auth helpers
            ((SignupPresenter) presenter).setFacebookAuthHelper(facebookAuthHelper);
            ((SignupPresenter) presenter).setGoogleAuthHelper(googleAuthHelper);
        }


        // showStudentSignup and the helper setup below both use bound fields, so they must come
        // after ButterKnife.bind or they would hit null views.
        setContentView(R.layout.activity_signup);
        ButterKnife.bind(this);
        // Student hints are the default until the radio toggle reports a parent choice.
        showStudentSignup();

        ((SignupPresenter) presenter).attachAuthListeners();

        facebookAuthHelper.setup(btnFacebookSignup);
        googleAuthHelper.setSignInButton(btnGoogleSignup);

        // The terms string resource receives the document address as a format argument, and
        // fromHtml turns its markup into styled text.
        tvTnc.setText(Html.fromHtml(getString(R.string.tnc, "https://docs.example/static/html/tnc/v2/tnc.html")));

        checkPlayServices();
    }

    /**
     * The log-in screen opens on top of this one without finishing it, so Back returns here.
     */
    @OnClick(R.id.btn_signin)
    public void onSigin(){
        startActivity(LoginActivity.createIntent(this));
    }

    /**
     * Each result goes to the base class first and then to both helpers, whatever the request
     * code.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookAuthHelper.onActivityResult(requestCode, resultCode, data);
        googleAuthHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only for SUCCESS; a resolvable problem shows Play Services' own dialog under
     * the request code shown, and anything else is only logged.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability gapi = GoogleApiAvailability.getInstance();
        int resultCode = gapi.isGooglePlayServicesAvailable(BaseApp.getAppContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (gapi.isUserResolvableError(resultCode)) {
                gapi.getErrorDialog(this, resultCode, 90012).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    protected SignupPresenter buildPresenter() {
        MockSignupService signupService = new MockSignupService(new SignupService());

        return new SignupPresenter(facebookAuthHelper, googleAuthHelper, signupService,
                new StudentResProvider(this));
    }

    /**
     * Changes only the hint texts of the same four views that showStudentSignup sets; typed values
     * stay as they are.
     */
    @Override
    public void showParentSignup() {
        Log.vf(TAG, "::showParentSignup::");

        tilName.setHint(getString(R.string.hint_signup_name_parent));
        etEmail.setHint(getString(R.string.hint_signup_email_parent));
        etPhoneNumber.setHint(getString(R.string.hint_signup_phone_parent));
        viewClassSelector.setText(getString(R.string.hint_signup_grade_parent));
    }

    @Override
    public void showStudentSignup() {
        Log.vf(TAG, "::showStudentSignup::");

        tilName.setHint(getString(R.string.hint_signup_name_student));
        etEmail.setHint(getString(R.string.hint_signup_email_student));
        etPhoneNumber.setHint(getString(R.string.hint_signup_phone_student));
        viewClassSelector.setText(getString(R.string.hint_signup_grade_student));
    }

    @Override public void setEmail(String emailHint) {
        etEmail.setText(emailHint);
    }

    @Override public void setName(String nameHint) {
        etName.setText(nameHint);
    }

    @Override public void setPhoneCountryCode(String countryCode) {
        phoneCountryCode = countryCode;
    }

    @Override public void setPhoneNumber(String phoneNumber) {
        etPhoneNumber.setText(phoneNumber);
    }

    /**
     * Keeps the given order and wraps each title so the spinner can show a prefixed label; an
     * empty list leaves the spinner with no items.
     */
    @Override public void setGrades(List<String> grades) {
        List<Grade> vmGrades = new ArrayList<>(grades.size());

        for(String grade: grades) {
            vmGrades.add(new Grade(grade));
        }

        viewClassSelector.setItems(vmGrades);
    }

    @Override
    public String getPhoneNumber() {
        return etPhoneNumber.getText().toString();
    }

    /**
     * Example: the parent button's id gives 0, while the student id, or -1 when no button is
     * checked, gives 1.
     */
    private Integer mapToParentStudentIndex(Integer id) {
        return id == rbParent.getId() ? 0 : 1; // 1 for Student page
    }

    @Override
    public Observable<Integer> getParentStudentToggleObserver() {
        // RxBinding emits the currently checked id as soon as something subscribes, then one value
        // per change, each mapped to the page index.
        return RxRadioGroup.checkedChanges(rgSignupType)
                .map((id) -> mapToParentStudentIndex(id));
    }

    @Override
    public Observable<SignUpViewModel.Builder> getSignUpObserver() {
        // Each click produces a fresh builder read from the widgets at that moment, so edits made
        // between clicks are picked up.
        return RxView.clicks(btnSignup)
                .map((v) -> createBuilderOnClick(v));
    }

    private SignUpViewModel.Builder createBuilderOnClick(Void v) {
        SignUpViewModel.Builder builder = createSignUpBuilder();
        return builder;
    }

    private SignUpViewModel.Builder createSignUpBuilder() {
        SignUpViewModel.Builder builder = new SignUpViewModel.Builder();

        // Grade is null when no spinner item is selected, and the parent flag is true only while
        // the parent radio button is checked.
        builder.setUsername(etName.getText().toString())
                .setEmail(etEmail.getText().toString())
                .setGender(gender) // gender is never set on this screen
                .setPassword(etPswd.getText().toString())
                .setPasswordProvided(true)
                .setGradeOfStudent(viewClassSelector.getSelectedItem() == null ? null : viewClassSelector.getSelectedItem().getTitle())
                .setParent(rgSignupType.getCheckedRadioButtonId() == rbParent.getId())
                .setPhoneNumber(etPhoneNumber.getText().toString())
                .setPhoneCountryCode(phoneCountryCode);

        return builder;
    }

    @Override
    public Observable<Void> getFbSignUpObserver() {
        // Raw click stream; what a click starts is left to the presenter.
        return RxView.clicks(btnFacebookSignup);
    }

    @Override
    public Observable<Void> getGoogleSignUpObserver() {
        return RxView.clicks(btnGoogleSignup);
    }

    @Override
    public void navigateToLoggedInScreen(UserParcel userFromLocalStorage) {

        Log.vf(TAG, "::navigateToLoggedInScreen::");

        Toast.makeText(this, "Sign up success!", Toast.LENGTH_LONG).show();

        Intent data = new Intent();
        data.putExtra("user", userFromLocalStorage);
        setResult(RESULT_OK, data);
        finish();
        startActivity(MainActivity.createIntent(this));
    }

    @Override
    public void navigateToLoginScreen(SignUpViewModel signUpViewModel) {
        Log.vf(TAG, "::navigateToLoginScreen::");
        // The account exists: the log-in screen opens with its email filled in.
        startActivity(LoginActivity.createIntentWithEmail(this, signUpViewModel.getEmail()));
    }

    @Override
    public void showNavigateToLoginPrompt(String s, SignUpViewModel signUpViewModel) {
        Log.vf(TAG, "::showNavigateToLoginPrompt:: message = [" + s + "]");
        DialogDescriptor.Builder builder = new DialogDescriptor.Builder();
        builder.setMessage(s)
                .setPositiveButtonText(getString(R.string.action_go_to_login))
                .setPositiveButtonClickRunnable(() -> ((SignupPresenter) presenter).goToLogin(signUpViewModel))
                .setNegativeButtonClickRunnable(() -> ((SignupPresenter) presenter).trackSignupEvent());
        showDialog(builder.build());
    }

    /**
     * Android's setError shows an error icon with a popup, and passing null clears it; the other
     * EditText error setters work the same way.
     */
    @Override
    public void setNameError(String error) {
        etName.setError(error);
    }

    @Override
    public void setEmailError(String error) {
        etEmail.setError(error);
    }

    @Override
    public void setPasswordError(String error) {
        etPswd.setError(error);
    }

    @Override
    public void setPhoneNumberError(String error) {
        etPhoneNumber.setError(error);
    }

    /**
     * The grade selector shows its error as a short snackbar anchored to the selector view.
     */
    @Override
    public void setGradesError(String error) {
        Snackbar.make(viewClassSelector, error, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void setPhoneCountryCodeError(String error) {
        //todo not implemented yet
    }

    /**
     * Inner (non-static) class, because getLabel reads a string resource through the enclosing
     * activity. For a grade "7", getTitle returns "7" and getLabel returns the prefix resource
     * followed by a space and "7".
     */
    class Grade implements Listable {
        String grade;

        public Grade(String grade) {
            this.grade = grade;
        }

        @Override
        public String getLabel() {
            return SignupActivity.this.getString(R.string.signup_class_label_prefix) + " " + getTitle();
        }

        @Override
        public String getTitle() {
            return grade;
        }
    }
}
