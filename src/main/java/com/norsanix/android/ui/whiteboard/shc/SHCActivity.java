/*
 * Activity that hosts a chain of dialog fragments for one session's health check and acts as the
 * SHC view for SHCPresenter. The session parcel and the initiate-call flag come from the intent or
 * from saved state, before the base onCreate runs. Navigation events, dialog dismissals and local
 * broadcasts for session end or expiry are all forwarded to the presenter, which answers by
 * showing the next dialog or closing the activity. Each dialog is found by its simple class name
 * as fragment tag, so at most one of each kind exists. showDialog dismisses fragments already
 * present before showing a new one.
 */
package com.norsanix.android.ui.whiteboard.shc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDelegate;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.profile.Phone;
import com.norsanix.android.parcels.session.SessionParcel;
import com.norsanix.android.sharedpreferences.session.SessionDataPersister;
import com.norsanix.android.ui.base.BaseMVPActivity;
import com.norsanix.android.ui.base.BaseMVPDialogFragment;
import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.base.ContextWrapperView;
import com.norsanix.android.ui.whiteboard.addcontact.AddContact;
import com.norsanix.android.ui.whiteboard.addcontact.AddContactDialogFragment;
import com.norsanix.android.ui.whiteboard.directCall.DirectCall;
import com.norsanix.android.ui.whiteboard.directCall.DirectCallDialogFragment;
import com.norsanix.android.ui.whiteboard.dndWhitelist.DndWhitelistDialogFragment;
import com.norsanix.android.ui.whiteboard.dndWhitelist.DndWhitelistNumber;
import com.norsanix.android.ui.whiteboard.expectTollFreeCall.ExpectTollFreeCall;
import com.norsanix.android.ui.whiteboard.expectTollFreeCall.ExpectTollFreeCallDialogFragment;
import com.norsanix.android.ui.whiteboard.healthcheck.HealthCheckDialogFragment;
import com.norsanix.android.ui.whiteboard.numberAdded.NumberAdded;
import com.norsanix.android.ui.whiteboard.numberAdded.NumberAddedSuccessfulllyDialogFragment;
import com.norsanix.student.R;

public class SHCActivity extends BaseMVPActivity
        implements BaseMVPDialogFragment.DismissListener,
        AddContactDialogFragment.NavigationEventListener,
        HealthCheckDialogFragment.NavigationEventListener,
        SHC.View {

    static final private String TAG = SHCActivity.class.getSimpleName();

    static {
        // Lets AppCompat load vector drawables from resources; set once, when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    /**
     * Session whose health check this screen runs. It is kept across recreation through
     * onSaveInstanceState.
     */
    SessionParcel sessionParcel;

    /**
     * When true, the presenter skips the timed health check and shows the add-contact step at
     * once. The value is also passed to AddContactDialogFragment.
     */
    boolean initiateCall;

    private IntentFilter intentFilter;

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * Intent for the normal flow, which starts with the timed health check.
     */
    public static Intent createIntent(Context context, SessionParcel sessionParcel) {
        Intent intent = new Intent(context, SHCActivity.class);
        intent.putExtra("SESSION_PARCEL", sessionParcel);
        intent.putExtra("INITIATE_CALL", false);
        return intent;
    }

    /**
     * Intent that sets INITIATE_CALL, so the flow starts at the add-contact step.
     */
    public static Intent createCallIntent(Context context, SessionParcel sessionParcel) {
        Intent intent = new Intent(context, SHCActivity.class);
        intent.putExtra("SESSION_PARCEL", sessionParcel);
        intent.putExtra("INITIATE_CALL", true);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Read the session parcel
        if (savedInstanceState == null) {
            sessionParcel = getIntent().getParcelableExtra("SESSION_PARCEL");
            initiateCall = getIntent().getBooleanExtra("INITIATE_CALL", false);
        } else {
            sessionParcel = savedInstanceState.getParcelable("SESSION_PARCEL");
            initiateCall = savedInstanceState.getBoolean("INITIATE_CALL", false);
        }
        // The fields are assigned before the base onCreate runs, so they are already set for
        // anything it triggers.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("SESSION_PARCEL", sessionParcel);
        outState.putBoolean("INITIATE_CALL", initiateCall);
    }

    /**
     * Registers the receiver for session end and expiry, paired with the unregister in onDestroy,
     * then builds the presenter. The presenter's flag is read from the intent, not from the
     * initiateCall field restored in onCreate.
     */
    protected SHCPresenter buildPresenter() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.norsanix.session.action.NOTIFY_END_SESSION");
        intentFilter.addAction("com.norsanix.session.action.NOTIFY_SESSION_EXPIRED");

        LocalBroadcastManager.getInstance(this).registerReceiver(sessionEndReceiver, intentFilter);

        SessionDataPersister sessionDataPersister = new SessionDataPersister();
        SHCService service =
                new SHCService(sessionDataPersister, sessionParcel);

        return new SHCPresenter(service, getIntent().getBooleanExtra("INITIATE_CALL", false));
    }

    @Override
    public void showHealthCheck() {
        Log.vf(TAG, "::showHealthCheck::");

        // A dialog that already exists is reused rather than shown again. The listener is set
        // either way, so its events reach this activity.
        HealthCheckDialogFragment dialog =
                (HealthCheckDialogFragment) findDialog(HealthCheckDialogFragment.class);
        if (dialog == null) {
            dialog = (HealthCheckDialogFragment) HealthCheckDialogFragment.newInstance();
            showDialog(dialog);
        }

        dialog.setNavigationEventListener(this);
    }

    @Override
    public void removeHealthCheck() {
        Log.vf(TAG, "::removeHealthCheck::");

        DialogFragment dialog = findDialog(HealthCheckDialogFragment.class);
        // Only a dialog that is found and still added is dismissed. Otherwise an error is logged
        // and nothing else happens.
        if (dialog != null && dialog.isAdded()) {
            dialog.dismiss();
        }
        else {
            Log.ef(TAG, "health check dialog not found, cannot dismiss");
        }
    }

    @Override
    public void showAddContactNumber() {
        Log.vf(TAG, "::showAddContactNumber::");

        AddContactDialogFragment dialog =
                (AddContactDialogFragment) findDialog(AddContactDialogFragment.class);
        if (dialog == null) {
            // The navigation listener is set only on a new dialog; an existing dialog keeps
            // whatever listener it had.
            dialog = (AddContactDialogFragment) AddContactDialogFragment.newInstance(sessionParcel, initiateCall);
            dialog.setNavigationListener(this);

            showDialog(dialog);
        }
    }

    @Override
    public void showNumberAdded(String number) {
        Log.vf(TAG, "::showNumberAdded::");

        // A second call while this dialog exists only logs a warning, so two number-added dialogs
        // never stack.
        NumberAddedSuccessfulllyDialogFragment dialog =
                (NumberAddedSuccessfulllyDialogFragment) findDialog(NumberAddedSuccessfulllyDialogFragment.class);
        if (dialog == null) {
            dialog = NumberAddedSuccessfulllyDialogFragment.newInstance(number);
            dialog.setDismissListener(this);
            showDialog(dialog);
        }
        else {
            Log.wf(TAG, "::showNumberAdded:: already shown, ignoring");
        }
    }

    private void showDialog(DialogFragment dialog) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Each fragment in the manager is cast to DialogFragment and dismissed before the new
        // dialog is shown. A fragment of another type makes the cast throw; the exception is
        // caught and logged, so the loop goes on.
        if (fragmentManager.getFragments() != null) {
            for (Fragment bottomSheetFragment : fragmentManager.getFragments()) {
                try {
                    ((DialogFragment) bottomSheetFragment).dismiss();
                } catch (Exception ex) {
                    Log.ef(TAG, "::showDialog:: error: %s", ex.getMessage());
                }
            }
        }
        // The tag is the simple class name, the same key findDialog searches for.
        dialog.show(fragmentManager, dialog.getClass().getSimpleName());
    }

    @Override
    public void showDNDWhitelistView() {

        DndWhitelistDialogFragment dialog =
                (DndWhitelistDialogFragment) findDialog(DndWhitelistDialogFragment.class);
        if (dialog == null) {
            dialog = DndWhitelistDialogFragment.newInstance();
            dialog.setDismissListener(this);
            showDialog(dialog);
        }
    }

    @Override
    public void showExpectExotellCallView(String numberh) {

        ExpectTollFreeCallDialogFragment dialog =
                (ExpectTollFreeCallDialogFragment) findDialog(ExpectTollFreeCallDialogFragment.class);
        if (dialog == null) {
            dialog = ExpectTollFreeCallDialogFragment.newInstance(numberh);
            dialog.setDismissListener(this);
            showDialog(dialog);
        }
    }

    @Override
    public void showDirectCallView(String contactNumber, String mediaPresignedUrl) {

        DirectCallDialogFragment dialog =
                (DirectCallDialogFragment) findDialog(DirectCallDialogFragment.class);
        if (dialog == null) {
            dialog = DirectCallDialogFragment.newInstance(contactNumber,mediaPresignedUrl);
            dialog.setDismissListener(this);
            // This dialog is shown directly, unlike the other steps, so fragments already on
            // screen are not dismissed first.
            dialog.show(getSupportFragmentManager(), DirectCallDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public void close(SHC.View view) {
        Log.vf(TAG, "::close::");
        finish();
        // Applies the fade animations to the transition that finish starts.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    /**
     * Returns null when no fragment carries this class's simple name as its tag.
     */
    private DialogFragment findDialog(Class dialogFragmentClass) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment dialog =
                (DialogFragment) fragmentManager.findFragmentByTag(dialogFragmentClass.getSimpleName());
        return dialog;
    }

    /**
     * Left empty, so the back key does not finish the activity; close is where finish is called.
     */
    @Override
    public void onBackPressed() {
        // disable back press
    }

    /**
     * Asks the presenter to read the stored health-check flag at once, which cancels its timer.
     * The presenter then shows add contact or closes.
     */
    @Override
    public void navigateToAddContact() {
        Log.vf(TAG, "::navigateToAddContact::");
        ((SHCPresenter) presenter).checkHealthStatus();
    }

    /**
     * Closes the screen through the presenter without marking the health check done.
     */
    @Override
    public void navigateToStartSession() {
        Log.vf(TAG, "::navigateToStartSession::");
        ((SHCPresenter) presenter).closeView();
    }

    @Override
    public void onExpectTollFreeCall(String number) {
        ((SHCPresenter) presenter).showExpectTollFreeCall(number);
    }

    @Override
    public void onDndWhitelist(String number) {
        ((SHCPresenter) presenter).showDndWhitelist(number);
    }

    /**
     * The presenter passes the phone's number on to showNumberAdded.
     */
    @Override
    public void onNumberAdded(Phone phone) {
        Log.vf(TAG, "::navigateToNumberAddSuccessView::");
        ((SHCPresenter) presenter).onNumberAdded(phone);
    }

    /**
     * When the toll-free call fails, the flow falls back to the direct-call dialog with the same
     * number and media URL.
     */
    @Override
    public void onTollFreeCallFailed(String contactNumber, String mediaPresignedUrl) {
        ((SHCPresenter) presenter).showDirectCall(contactNumber, mediaPresignedUrl);
    }

    /**
     * Dismissing any of the listed step dialogs marks the health check done, and the presenter
     * then closes the activity. Dismissals from other views are ignored.
     */
    @Override
    public void onDismiss(ContextWrapperView view) {
        Log.vf(TAG, "::onDismiss:: called with" +
                "view = [" + view + "]");
        if (view instanceof AddContact.View ||
                view instanceof NumberAdded.View ||
                view instanceof ExpectTollFreeCall.View ||
                view instanceof DndWhitelistNumber.View ||
                view instanceof DirectCall.View) {
            ((SHCPresenter) presenter).completeHealthCheck();
        }
    }

    /**
     * Both registered actions lead to the same result: the health check is marked done and the
     * activity closes. A null or unmatched action does nothing.
     */
    private BroadcastReceiver sessionEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "onReceive: action: " + action);
            if (action != null) {
                if ("com.norsanix.session.action.NOTIFY_END_SESSION".equals(action))
                    ((SHCPresenter) presenter).completeHealthCheck();
                else if ("com.norsanix.session.action.NOTIFY_SESSION_EXPIRED".equals(action))
                    ((SHCPresenter) presenter).completeHealthCheck();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in buildPresenter, so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionEndReceiver);
        Log.vf(TAG, "::onDestroy::");
    }

    /**
     * Ends the session by marking the health check done, which then closes the activity.
     */
    @Override
    public void onClosed() {
        ((SHCPresenter) presenter).endSession();
    }
}
