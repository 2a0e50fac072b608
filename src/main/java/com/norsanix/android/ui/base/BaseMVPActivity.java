/*
 * Activity base that pairs each screen with a presenter of type P and shows error dialogs for it.
 * The presenter is restored from PresenterManager after recreation or built by createPresenter,
 * attached in onStart and detached in onStop, and saved into the bundle in onSaveInstanceState.
 * The subscriptions container exists only between onStart and onStop.
 */
package com.norsanix.android.ui.base;

import android.content.Context;
import android.os.Bundle;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.student.R;

public abstract class BaseMVPActivity<P extends BasePresenter> extends BaseActivity implements WaitLoadView {
	private static final String logTag = BaseMVPActivity.class.getSimpleName();
	public P presenter;
	/**
	 * True when onCreate got the presenter from saved state rather than creating it.
	 */
	protected boolean presenterRestored = false;
	protected rx.subscriptions.CompositeSubscription subscriptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = PresenterManager.getInstance().restorePresenter(savedInstanceState);
		if (presenter == null) {
			presenter = createPresenter();
			presenterRestored = false;
		} else {
			presenterRestored = true;
		}
		Log.vf(logTag, "::onCreate:: isPresenterRestored: %s", presenterRestored);
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Clears any dialog or progress left open before the view is attached again.
		dismissDialog();
		dismissProgress();
		subscriptions = new rx.subscriptions.CompositeSubscription();
		presenter.attachView(this);
	}


	@Override
	protected void onStop() {
		super.onStop();

		presenter.detachView();
		subscriptions.unsubscribe();
		// Nulled after unsubscribe; onStart builds a new one, since an unsubscribed
		// CompositeSubscription also unsubscribes anything added to it later.
		subscriptions = null;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		PresenterManager.getInstance().savePresenter(presenter, outState);
	}

	protected abstract P createPresenter();

	public Context getActivityContext() {
		return this;
	}


	@Override
	public void setError(String message) {
		Log.vf(logTag, "::setError:: message = [" + message + "]");
		DialogDescriptor.Builder builder = new DialogDescriptor.Builder();
		builder.setMessage(message);
		// The negative button gets text but no runnable, so tapping it only closes the dialog.
		builder.setNegativeButtonText(getString(R.string.button_got_it));
		showDialog(builder.build());
	}

	@Override
	public void setNetworkError(WaitLoadView waitLoadView) {
		Log.vf(logTag, "::setNetworkError:: is online view: %s", waitLoadView instanceof OnlineView);
		DialogDescriptor.Builder builder = new DialogDescriptor.Builder();
		builder.setMessage(getString(R.string.network_error));
		builder.setNegativeButtonText(getString(R.string.dialog_button_dismiss));
		if (waitLoadView instanceof OnlineView) {
			// For an OnlineView, dismissing the network error finishes the activity; for other
			// views the button only closes the dialog.
			builder.setNegativeButtonClickRunnable(() -> this.finish());
		}
		showDialog(builder.build());

	}

	@Override
	public void setUnknownkError(WaitLoadView waitLoadView) {
		((WaitLoadView) getActivityContext()).setError(getString(R.string.error_unknown));
	}
}
