/*
 * Frame layout base whose presenter follows the window's visibility: it is attached when the
 * window becomes VISIBLE and detached, with subscriptions cleared, when it becomes GONE. A
 * presenter restored from saved state is kept; otherwise getPresenter supplies one on first show.
 * The presenter is saved through PresenterManager into an MvpSavedState wrapping the normal view
 * state.
 */
package com.norsanix.android.ui.base;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.norsanix.Utilities.logging.Log;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseMVPFrameLayout<P extends BasePresenter> extends BaseFrameLayout implements ContextWrapperView {

	private static final String logTag = BaseMVPFrameLayout.class.getSimpleName();
	protected CompositeSubscription subscriptions = new CompositeSubscription();
	protected P presenter;

	public BaseMVPFrameLayout(Context context) {
		super(context);
	}

	public BaseMVPFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
		// Skipped in the layout editor.
		if (!isInEditMode()) {
			if (state instanceof MvpSavedState) {
				presenter = PresenterManager.getInstance().restorePresenter((MvpSavedState) state);
			}
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Log.vf(logTag, "::onSaveInstanceState::");
		Parcelable superState = super.onSaveInstanceState();

		MvpSavedState myState = new MvpSavedState(superState);
		PresenterManager.getInstance().savePresenter(presenter, myState);
		return myState;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		Log.vf(getLogTag(), "::onWindowVisibilityChanged::");
		if (!isInEditMode()) {
			switch (visibility) {
				case VISIBLE:
					if (presenter == null) {
						// Only when none was restored or set, so a restored presenter survives
						// recreation.
						presenter = getPresenter();
					}
					onShow();

					presenter.attachView(this);
					break;
				// INVISIBLE matches no case and leaves the presenter attached.
				case GONE:
					onHide();
					if (presenter != null) {
						presenter.detachView();
					}
					if (subscriptions != null) {
						// clear rather than unsubscribe keeps the container usable for the next
						// VISIBLE cycle.
						subscriptions.clear();
					}
					break;
			}
		}
	}


	public void setPresenter(P presenter) {
		this.presenter = presenter;
	}

	protected abstract P getPresenter();


	public void onShow() {
	}

	public void onHide() {

	}

	public String getLogTag() {
		return logTag;
	}
}
