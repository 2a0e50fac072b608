/*
 * Signup screen that collects name, email, phone country code and phone number, plus a grade
 * handed in by the launching intent. A submit, from the button or the keyboard's Go key, copies
 * the field values into a SignUpViewModel.Builder and pushes it through a subject that the
 * presenter reads via getSignUpObserver. The presenter answers through the setters, error setters
 * and navigation methods. The navigation methods set a result intent and finish. Callers start the
 * screen with createIntent and read the result with the static helpers.
 */
package com.norsanix.android.ui.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding.view.RxView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.CompatUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.android.StudentResProvider;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.ui.base.BaseMVPActivity;
import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.base.DialogDescriptor;
import com.norsanix.exceptions.NotImplementedException;
import com.norsanix.student.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class AskDoubtSignupActivity extends BaseMVPActivity
		implements PlayServiceSetupHelper.EventListener, SignUp.View
{
private static final String TAG = AskDoubtSignupActivity.class.getSimpleName();

@Bind(R.id.im_tick_image)
ImageView imTickImage;
@Bind(R.id.et_name)
EditText etName;
@Bind(R.id.et_email)
EditText etEmail;
@Bind(R.id.et_phone)
EditText etPhone;
@Bind(R.id.et_phone_code)
EditText etPhoneCode;
@Bind(R.id.tv_label_otp)
TextView tvLabelOtp;
@Bind(R.id.btn_submit)
Button btnSubmit;

/**
 * Every submission travels to the presenter through this subject. A PublishSubject only delivers
 * to subscribers already attached, so a submit made before the presenter subscribes is lost.
 */
private PublishSubject<SignUpViewModel.Builder> signUpSubject = PublishSubject.create();
/**
 * Created in onCreate. Its availability check decides whether navigateToLoggedInScreen sends the
 * service-registered broadcast, and it reports back through onDialogCancelled and
 * onVersionResolved.
 */
private PlayServiceSetupHelper playServiceHelper;
/**
 * Selected grade.
 */
String grade;

/*
 ************************************
Life cycle
 ************************************
  */

@Override
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_ask_doubt_signup);
	ButterKnife.bind(this);

	playServiceHelper = new PlayServiceSetupHelper(this, GoogleApiAvailability.getInstance(), this);

	// On a fresh launch the grade comes from the intent extras written by createIntent. After
	// recreation it comes from the bundle written by onSaveInstanceState. Both use the key
	// "grade".
	readGrade(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
}


@Override
protected void onSaveInstanceState(final Bundle outState)
{
	super.onSaveInstanceState(outState);
	outState.putString("grade", grade);
}

@Override
protected void onStart()
{
	super.onStart();

	// Show the tick image one second after start.
	subscriptions.add(
			Observable.just("").delay(1L, TimeUnit.SECONDS)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(o -> showTickImage(o), e -> presenter.handleError(e))
	);

	// Focus on the phone field turns the OTP label primary, and leaving it turns the label
	// gray300. The country-code field uses gray500 instead, so the idle shade depends on which
	// field lost focus last.
	subscriptions.add(RxView.focusChanges(etPhone).subscribe(o -> updateOtpLabelColor(o), e -> presenter.handleError(e)));

	subscriptions.add(RxView.focusChanges(etPhoneCode).subscribe(o -> onPhoneCodeFocusChanged(o), e -> presenter.handleError(e)));


	// The keyboard's Go key on the phone field submits the form just as the submit button does.
	etPhone.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(v, actionId, event));
}

/*
**************************************
UI Actions
**************************************
*/


final void showTickImage(String text)
{
	// The emitted value is ignored; it only triggers showing the tick image.
	showViews(imTickImage);
}


private void updateOtpLabelColor(Boolean value)
{
	tvLabelOtp.setTextColor(value ?
			CompatUtils.getColor(this, R.color.primary) :
			CompatUtils.getColor(this, R.color.gray300));
}


private void onPhoneCodeFocusChanged(Boolean value)
{


	tvLabelOtp.setTextColor(value ?
			CompatUtils.getColor(this, R.color.primary) :
			CompatUtils.getColor(this, R.color.gray500));

	// This keeps a '+' prefix while editing. Gaining focus on an empty field inserts "+" and puts
	// the cursor after it, so typing 91 gives "+91". Losing focus with only "+", or nothing,
	// clears the field.
	String text = etPhoneCode.getText().toString();
	if (value)
	{
		if (TextUtils.isEmpty(text))
		{
			etPhoneCode.setText("+");
		}
		etPhoneCode.setSelection(etPhoneCode.length());
	}
	else
	{
		if (TextUtils.isEmpty(text) || (text.length() == 1 && text.equals("+")))
		{
			etPhoneCode.setText(null);
		}
	}
}

private boolean handleEditorAction(TextView v, int actionId, KeyEvent event)
{
	Log.vf(TAG, "::onStart:: id : %d", actionId);
	boolean handled = false;
	// Only the Go action is consumed. Returning false for any other action leaves it to the
	// editor's default handling.
	if (actionId == EditorInfo.IME_ACTION_GO)
	{
		signUpSubject.onNext(buildSignUpBuilder());
		AppUtils.hideKeyboard(this, etPhone);
		handled = true;
	}
	return handled;
}

/*
************************************
Helpers
************************************
 */

private void readGrade(final Bundle bundle)
{
	// The bundle must not be null. If it lacks a "grade" entry, grade becomes null and is copied
	// into every built request.
	grade = bundle.getString("grade");
}

protected SignupPresenter createSignupPresenter()
{
	SignupService signupService = new SignupService();
	// Every presenter comes from here through createPresenter, which the casts to SignupPresenter
	// elsewhere rely on.
	return new SignupPresenter(signupService, new StudentResProvider(this));
}

@Override
public void setEmail(final String value)
{
	Log.vf(TAG, "::setEmail::");
	etEmail.setText(value);
}

@Override
public void setName(final String value)
{
	Log.vf(TAG, "::setName::");
	etName.setText(value);
}

@Override
public void setPhoneCountryCode(final String code)
{
	Log.vf(TAG, "::setPhoneCountryCode:: code = [" + code + "]");
	// Adds the '+' that buildSignUpBuilder strips again, so "91" shows as "+91".
	etPhoneCode.setText(String.format("+%s", code));
}

@Override
public void setPhoneNumber(final String value)
{
	Log.vf(TAG, "::setPhoneNumber::");
	etPhone.setText(value);
}

@Override
public Observable<SignUpViewModel.Builder> getSignUpObserver()
{
	return signUpSubject;
}

private SignUpViewModel.Builder buildSignUpBuilder()
{
	SignUpViewModel.Builder builder = new SignUpViewModel.Builder();
	String countryCode = etPhoneCode.getText().toString();
	// A leading '+' means the field carries the display prefix. Every '+' becomes a space and the
	// ends are trimmed, so "+91" becomes " 91" and then "91". A value that does not start with '+'
	// is sent as typed.
	if (!TextUtils.isEmpty(countryCode) && countryCode.charAt(0) == '+')
	{
		countryCode = countryCode.replace('+', ' ').trim();
	}
	builder.setUsername(etName.getText().toString())
			.setEmail(etEmail.getText().toString())
			.setPhoneNumber(etPhone.getText().toString())
			.setPhoneCountryCode(countryCode)
			.setGradeOfStudent(grade);
	return builder;
}


/*
********************************
View Contract implementation
********************************
 */

@Override
public void setNameError(final String value)
{
	etName.setError(value);
}

@Override
public void setEmailError(final String value)
{
	etEmail.setError(value);
}


@Override
public void setPhoneNumberError(final String value)
{
	etPhone.setError(value);
}

@Override
public String getPhoneNumber()
{
	return this.etPhone.getText().toString();
}

@Override
public Observable<Integer> getParentStudentToggleObserver()
{
	// Completes without emitting, so no parent or student toggle events reach the presenter from
	// this screen.
	return Observable.empty();
}

@Override
public Observable<Void> getFbSignUpObserver()
{
	return Observable.empty();
}

@Override
public Observable<Void> getGoogleSignUpObserver()
{

	return Observable.empty();
}

@Override
public void setGrades(final List<String> grades)
{
	throw new NotImplementedException();
}

@Override
public void showParentSignup()
{
	throw new NotImplementedException();
}

@Override
public void showStudentSignup()
{
	throw new NotImplementedException();
}



@Override
public void setGradesError(final String error)
{
	throw new NotImplementedException();
}


@Override
public void setPhoneCountryCodeError(final String value)
{
	etPhoneCode.setError(value);
}

/**
 * Display a dialog to the user indicating error and go to login screen if needed.
 *
 * @param errorMessage message to be displayed.
 * @param request      Signup request information.
 */
@Override
public void showNavigateToLoginPrompt(final String errorMessage, final SignUpViewModel request)
{
	Log.vf(TAG, "::showNavigateToLoginPrompt:: message = [" + errorMessage + "]");
	DialogDescriptor.Builder builder = new DialogDescriptor.Builder();
	// The positive button asks the presenter to go to login with the same request. The negative
	// button only records a signup event.
	builder.setMessage(errorMessage)
			.setPositiveButtonText(getString(R.string.action_go_to_login))
			.setPositiveButtonClickRunnable(() -> requestLogin(request))
			.setNegativeButtonClickRunnable(() -> onLoginPromptDismissed());
	showDialog(builder.build());
}

private void requestLogin(final SignUpViewModel request)
{
	((SignupPresenter) presenter).goToLogin(request);
}

final void onLoginPromptDismissed()
{
	((SignupPresenter) presenter).trackSignupEvent();
}

@Override
public void navigateToLoginScreen(final SignUpViewModel request)
{
	Log.vf(TAG, "::navigateToLoginScreen::");
	// User already exists, intent will inform the caller to move to login.
	Intent intent = new Intent();
	// The caller gets RESULT_CANCELED plus this flag and the email, which it can read with
	// isUserAlreadyExists and getEmail.
	intent.putExtra("user_already_exists", true);
	intent.putExtra("email", request.getEmail());
	setResult(RESULT_CANCELED, intent);
	finish();
}

@Override
public void setPasswordError(final String error)
{
	throw new NotImplementedException();
}

@Override
public void navigateToLoggedInScreen(UserParcel user)
{
	Log.vf(TAG, "::navigateToLoggedInScreen:: User parcel : %s", user);
	// The service-registered broadcast is sent only when Play services are available.
	if (playServiceHelper.checkAvailability())
	{
		playServiceHelper.sendServiceRegisteredBroadcast();
	}

	// We are signed up successfully, intent will inform the caller.
	Intent intent = new Intent();
	// A null user still reports RESULT_OK, just without the "user" extra, so getUserParcel then
	// returns null.
	if (user != null)
	{
		intent.putExtra("user", user);
		setResult(RESULT_OK, intent);
	}
	else
	{
		setResult(RESULT_OK);
	}
	// The chat-connect broadcast and setResult both run before finish, so the result is in place
	// when the screen closes.
	connectChatChannelBroadcast();

	finish();
}

private void connectChatChannelBroadcast(){
	Intent connectChatIntent = new Intent("com.norsanix.chat.action.CONNECT_CHAT_CHANNEL");
	// LocalBroadcastManager on the application context reaches only receivers registered inside
	// this process.
	LocalBroadcastManager.getInstance(App.getAppContext()).sendBroadcast(connectChatIntent);
}

/*
 *********************************
Event Listener implementation
*********************************
 */
@Override
public void onDialogCancelled()
{
	// Cancelling the Play services dialog closes the screen without setting a result here, so the
	// caller gets Android's default RESULT_CANCELED.
	finish();
}

@Override
public void onVersionResolved(final String softwareVersionCode)
{
	((SignupPresenter) presenter).onStatusMessage(softwareVersionCode);
}

@Override
protected BasePresenter createPresenter()
{
	return createSignupPresenter();
}

public static UserParcel getUserParcel(final Intent intent)
{
	// Returns null when the result intent has no "user" extra.
	return (UserParcel) intent.getParcelableExtra("user");
}

@OnClick(R.id.btn_submit)
public void onSubmit()
{
	signUpSubject.onNext(buildSignUpBuilder());
	AppUtils.hideKeyboard(this, etPhone);
}

public static Intent createIntent(Context context, String grade)
{
	Intent intent = new Intent(context, AskDoubtSignupActivity.class);
	intent.putExtra("grade", grade);
	return intent;
}

public static boolean isUserAlreadyExists(Bundle extras)
{
	// Defaults to false when the flag is absent, as on the RESULT_OK path.
	return extras.getBoolean("user_already_exists", false);
}

/**
 * Returns email if provided to {@link #setResult(int, Intent)} when {@link
 * #RESULT_CANCELED} and {@link #isUserAlreadyExists(Bundle)} is true.
 *
 * @param bundle result extras
 * @return email address or null
 */
public static String getEmail(Bundle bundle)
{
	return bundle.getString("email", null);
}
}
