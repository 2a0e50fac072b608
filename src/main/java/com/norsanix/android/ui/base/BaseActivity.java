/*
 * Base activity that owns one progress dialog and one alert dialog, watches a lost-connectivity
 * event while started, and defers activity results to onResume. The show and dismiss helpers all
 * go through updateProgress or updateDialog, which reuse or replace the single instance held in a
 * field, and onDestroy closes whichever is still showing. onActivityResult only caches the result;
 * onResume hands it to handleActivityResult and clears it, and startActivityForResult clears any
 * leftover one. Subclasses override handleActivityResult and interceptHomeUp, and use the
 * visibility and action-bar helpers.
 */
package com.norsanix.android.ui.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ui.LostInternetEvent;
import com.norsanix.student.R;

import rx.Subscription;

public abstract class BaseActivity extends AppCompatActivity {

	private static final String logTag = BaseActivity.class.getSimpleName();

	/**
	 * Result cached by onActivityResult until the next onResume; null when nothing is waiting.
	 */
	ResultData pendingResult;


	/**
	 * Created on the first show and reused afterwards, so each later show only updates its message
	 * and cancelability.
	 */
	private ProgressDialog progressDialog;

	/**
	 * At most one alert dialog is tracked: showing a new one dismisses the current one first, and
	 * dismissing sets this back to null.
	 */
	private AlertDialog alertDialog;
	/**
	 * Held from onStart to onStop, so only a started activity reacts to lost connectivity.
	 */
	private Subscription connectivitySubscription;

	public void showProgress(String message) {
		updateProgress(true, message, false);
	}

	public void showCancellableProgress(String message) {
		updateProgress(true, message, true);
	}

	public void showProgress(String message, boolean cancellable) {
		updateProgress(true, message, cancellable);
	}

	public void dismissProgress() {
		updateProgress(false, null, false);
	}

	/**
	 * A show with a null message falls back to the loading string; a hide when no dialog exists or
	 * it is already closed does nothing.
	 */
	private void updateProgress(boolean show, String message, boolean cancellable) {

		if (show) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(true);
			}
			progressDialog.setCancelable(cancellable);
			progressDialog.setMessage(message == null ? getString(R.string.message_loading) : message);

			progressDialog.show();
		} else if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}


	/**
	 * Shows a cancelable dialog with only the message and the default dismiss button, then returns
	 * the dialog that updateDialog stored.
	 */
	public Dialog showMessageDialog(String message) {
		buildAndShowDialog(true, message, null, null, null, true);
		return alertDialog;
	}

	public void showDialog(DialogDescriptor descriptor) {
		updateDialog(descriptor, true);
	}

	public void dismissDialog() {
		buildAndShowDialog(false, null, null, null, null, true);
	}

	/**
	 * Builds a fresh AlertDialog from the descriptor each time. The negative button is always
	 * present: with no text it falls back to the dismiss label and a null listener, which just
	 * closes the dialog. Neutral and positive buttons appear only when they have text, and each
	 * click runs the descriptor's runnable when one is set.
	 */
	private void updateDialog(DialogDescriptor descriptor, boolean show) {
		if (show) {
			// Replace rather than stack: an open dialog is closed before the new one is built.
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
				alertDialog = null;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (descriptor.getNegativeButtonText() != null) {

				builder.setNegativeButton(descriptor.getNegativeButtonText(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						if (descriptor.getNegativeButtonClickRunnable() != null) {
							descriptor.getNegativeButtonClickRunnable().run();
						}
					}
				});
			} else {
				builder.setNegativeButton(R.string.dialog_button_dismiss, null);
			}

			if (descriptor.getNeutralButtonText() != null) {

				builder.setNeutralButton(descriptor.getNeutralButtonText(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						if (descriptor.getNeutralButtonClickRunnable() != null) {
							descriptor.getNeutralButtonClickRunnable().run();
						}
					}
				});
			}

			if (descriptor.getPositiveButtonText() != null) {

				builder.setPositiveButton(descriptor.getPositiveButtonText(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						if (descriptor.getPositiveButtonClickRunnable() != null) {
							descriptor.getPositiveButtonClickRunnable().run();
						}
					}
				});
			}

			builder.setCancelable(descriptor.isCancelable());

			if (descriptor.getMessage() != null) {
				builder.setMessage(descriptor.getMessage());
			}

			if (descriptor.getTitle() != null) {
				builder.setTitle(descriptor.getTitle());
			}

			alertDialog = builder.create();
			// A finishing activity gets no dialog window; the built dialog is still kept in the
			// field, so a later dismiss sees it as not showing and leaves it.
			if (!this.isFinishing()) {
				alertDialog.show();
			} else {
				Log.wf(logTag, "::Activity finishing ignoring dialog show::");
			}
		} else if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			alertDialog = null;
		}

	}


	/**
	 * Turns the flat arguments into a descriptor with at most a positive button, so with
	 * buttonText null the dialog has only the default dismiss button. With show false the
	 * descriptor is built but only the dismiss branch of updateDialog runs.
	 */
	private void buildAndShowDialog(boolean show, String message, String buttonText, Runnable buttonClickHandler, String title, boolean cancellable) {
		Log.vf(logTag, "::showDialog::"
				+ " show = [" + show + "], message = [" + message + "], buttonText = [" + buttonText + "], buttonClickHandler = ["
				+ buttonClickHandler + "], title = [" + title + "], cancellable = [" + cancellable + "]");
		DialogDescriptor.Builder dialogBuilder = new DialogDescriptor.Builder();
		dialogBuilder
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancellable)
				.setPositiveButtonText(buttonText)
				.setPositiveButtonClickRunnable(buttonClickHandler);
		updateDialog(dialogBuilder.build(), show);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes dialogs still on screen so their windows do not outlive the activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores fields marked for Icepick; paired with saveInstanceState in
		// onSaveInstanceState.
		icepick.Icepick.restoreInstanceState(this, savedInstanceState);
	}

	@Override
	protected void onStart() {

		super.onStart();


		// Every event value opens LostInternetActivity; errors from the stream are only printed.
		connectivitySubscription = LostInternetEvent.getInstance().getObservable().subscribe(
				t -> onLostConnectivity(t), t -> t.printStackTrace());
	}

	private void onLostConnectivity(Boolean b) {
		Log.wf(logTag, "we lost connectivity. %s", this);
		startActivity(LostInternetActivity.createIntent(this));
		// Zero enter and exit animations make the switch to the lost-internet screen instant.
		overridePendingTransition(0, 0);
	}


	@Override
	protected void onResume() {
		super.onResume();

		// onActivityResult runs before onResume, so the cached result is handled here once the
		// activity is resumed, then cleared so it is delivered only once.
		if (this.pendingResult != null) {
			Log.vf(logTag, "::onResume:: we have cached activity result: %s", this.pendingResult);
			handleActivityResult(pendingResult.requestCode, pendingResult.resultCode, pendingResult.data);
			pendingResult = null;
		}

	}


	/**
	 * Hook for deferred results; empty by default, so results are dropped unless a subclass
	 * overrides it.
	 */
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	protected class ResultData {
		Intent data;
		int requestCode;
		int resultCode;

		ResultData(int requestCode, int resultCode, Intent data) {
			this.data = data;
			this.requestCode = requestCode;
			this.resultCode = resultCode;

		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (connectivitySubscription != null && !connectivitySubscription.isUnsubscribed()) {
			connectivitySubscription.unsubscribe();
			connectivitySubscription = null;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		icepick.Icepick.saveInstanceState(this, outState);
	}

	/**
	 * INVISIBLE keeps the views' layout space, unlike setViewsGone.
	 */
	protected void hideViews(View... views) {
		for (View view : views) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	protected void showViews(View... views) {
		for (View view : views) {
			view.setVisibility(View.VISIBLE);
		}
	}

	protected void setViewsGone(View... views) {
		for (View view : views) {
			view.setVisibility(View.GONE);
		}
	}

	protected Toolbar getToolbar() {
		return (Toolbar) findViewById(R.id.toolbar);
	}

	protected void configureActionBar(Toolbar toolbar) {
		setSupportActionBar(toolbar);
		configureActionBar(getSupportActionBar());
	}

	/**
	 * With no action bar set, nothing changes.
	 */
	protected void configureActionBar(ActionBar actionBar) {
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.vf(logTag, "::onOptionsItemSelected::");
		boolean handled;
		if (item.getItemId() == android.R.id.home) {
			Log.vf(logTag, "::onOptionsItemSelected:: home button");
			// A subclass returning true from interceptHomeUp keeps the activity open; either way
			// the home item counts as handled.
			if (!interceptHomeUp()) {
				finish();
			}
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}


		return handled;
	}

	protected boolean interceptHomeUp() {
		return false;
	}


	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Drops a result cached from an earlier request so it is not delivered after this new
		// launch.
		this.pendingResult = null;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		this.pendingResult = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only cached here; handling waits for onResume.
		pendingResult = new ResultData(requestCode, resultCode, data);


	}
}
