/*
 * Dialog fragment base that owns a presenter of type P and builds an AlertDialog with optional
 * skip and continue buttons. The presenter is restored or created in onCreate, saved in
 * onSaveInstanceState, and attached from onStart to onStop. Subclasses adjust the builder in
 * configureDialogBuilder and the result in onDialogCreated; listeners set beforehand are put on
 * the real buttons in onStart. Progress and error calls are forwarded to the hosting context,
 * which must implement WaitLoadView.
 */
package com.norsanix.android.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.student.R;

public abstract class BaseMVPDialogFragment<P extends BasePresenter> extends DialogFragment implements WaitLoadView {
	private static final String logTag = BaseMVPDialogFragment.class.getSimpleName();
	protected P presenter;
	protected Button positiveButton;
	protected Button negativeButton;

	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;
	/**
	 * Read in onCreateDialog, so subclasses must set these before the dialog is created; by
	 * default only the continue button is shown.
	 */
	protected boolean showNegativeButton = false;

	protected boolean showPositiveButton = true;


	protected AlertDialog dialog;

	protected DismissListener dismissListener;

	protected void setPositiveListener(View.OnClickListener positiveListener) {
		this.positiveListener = positiveListener;
	}


	public void setNegativeListener(View.OnClickListener negativeListener) {
		this.negativeListener = negativeListener;
	}

	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = PresenterManager.getInstance().restorePresenter(savedInstanceState);
		if (presenter == null) {
			presenter = createPresenter();
		}
		// Back presses and outside touches do not close the dialog; only its buttons or code can.
		setCancelable(false);
	}

	public void configureDialogBuilder(AlertDialog.Builder dialogBuilder) {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Both buttons share this listener, whose target does nothing, so until onStart changes
		// their click handling the buttons only close the dialog.
		DialogInterface.OnClickListener stubListener = (dialog, i) -> onDialogButtonClicked(dialog, i);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
		Log.vf(logTag, "::onCreateDialog:: show positive button: %s negative: %s", showPositiveButton, showNegativeButton);

		if (showNegativeButton) {
			dialogBuilder.setNegativeButton(R.string.action_skip, stubListener);

		}

		if (showPositiveButton) {
			dialogBuilder.setPositiveButton(R.string.action_continue, stubListener);
		}

		// Runs after the default buttons are added, so a subclass can overwrite them or add a
		// title and content.
		configureDialogBuilder(dialogBuilder);


		dialog = dialogBuilder.create();
		onDialogCreated(dialog);
		return dialog;


	}

	static void onDialogButtonClicked(DialogInterface dialogInterface, int i) {
	}

	protected void onDialogCreated(AlertDialog dialog) {

	}

	@Override
	public void onStart() {
		super.onStart();
		// Buttons exist only once the dialog is shown, which super.onStart does, so they are
		// looked up here. Setting a View listener replaces the dialog's own click handling, so
		// such a button no longer closes the dialog by itself.
		AlertDialog validatedDialog = (AlertDialog) getDialog();
		if (validatedDialog != null) {
			positiveButton = validatedDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			negativeButton = validatedDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			positiveButton.setOnClickListener(positiveListener);
			negativeButton.setOnClickListener(negativeListener);
		}
		presenter.attachView(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		presenter.detachView();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.vf(logTag, "::onSaveInstanceState::");
		super.onSaveInstanceState(outState);
		PresenterManager.getInstance().savePresenter(presenter, outState);
	}

	protected abstract P createPresenter();


	public interface DismissListener {
		void onDismiss(ContextWrapperView view);
	}

	/**
	 * Casts the context to WaitLoadView, so the host activity must implement it or this throws
	 * ClassCastException; the other forwarding methods below rely on the same cast.
	 */
	@Override
	public void showProgress(String message, boolean cancellable) {
		((WaitLoadView) getContext()).showProgress(message, cancellable);
	}

	@Override
	public void dismissProgress() {
		((WaitLoadView) getContext()).dismissProgress();
	}

	@Override
	public void setError(String message) {
		Log.vf(logTag, "::setError:: %s", message);
		((WaitLoadView) getContext()).setError(message);
	}

	/**
	 * Passes this fragment rather than the argument, so the host decides on the fragment's type,
	 * for example whether it is an OnlineView.
	 */
	@Override
	public void setNetworkError(WaitLoadView waitLoadView) {
		Log.vf(logTag, "::setNetworkError::");
		((WaitLoadView) getContext()).setNetworkError(this);
	}

	@Override
	public void setUnknownkError(WaitLoadView waitLoadView) {
		((WaitLoadView) getContext()).setError(getString(R.string.error_unknown));
	}
}
