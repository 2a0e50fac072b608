/*
 * Base presenter that holds its view weakly, keeps one subscription container per attachment and
 * maps errors to view reactions. attachView and detachView bracket the container's life; getView
 * never returns null, falling back to NoOp.of for the view type when nothing is attached.
 * handleError dismisses any progress first, then chooses between a lost-internet event, a network
 * error dialog and showError.
 */
package com.norsanix.android.ui.base;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.reflect.NoOp;
import com.norsanix.android.engine.rest.RetrofitException;
import com.norsanix.android.ui.LostInternetEvent;
import com.norsanix.exceptions.HandledException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rx.subscriptions.CompositeSubscription;

public abstract class BasePresenter<V extends ContextWrapperView> {


	private static final String logTag = BasePresenter.class.getSimpleName();
	/**
	 * Weak, so a presenter kept across recreation does not hold on to a destroyed view.
	 */
	WeakReference<V> viewRef;
	protected CompositeSubscription subscriptions;

	public void attachView(V view) {
		this.viewRef = new WeakReference<>(view);
		// Re-attaching without a detach cancels the previous work.
		if (subscriptions != null) {
			subscriptions.unsubscribe();
		}
		subscriptions = new CompositeSubscription();

	}

	public void detachView() {
		if (viewRef != null) {
			viewRef.clear();
			viewRef = null;
		}
		if (subscriptions != null) {
			subscriptions.unsubscribe();
		}
		subscriptions = null;
	}

	public V getView() {
		// The view type is the first type argument of the direct superclass, so for SomePresenter
		// extends BasePresenter<SomeView> it is SomeView.
		return isViewAttached() ? this.viewRef.get() : NoOp.<V>of((Class<V>) ((ParameterizedType) getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0]);
	}

	protected boolean isViewAttached() {
		return viewRef != null && viewRef.get() != null;
	}


	public void handleError(Throwable throwable) {
		String message = throwable.getMessage();
		Log.wf(logTag, "::handleError:: throwable = [" + message + "]");
		if (getView() instanceof WaitLoadView) {
			Log.vf(logTag, "::handleError::");
			((WaitLoadView) getView()).dismissProgress();
		}

		// Example: a NETWORK-kind RetrofitException on an OnlineView publishes the event that
		// BaseActivity turns into the lost-internet screen; on any other view it falls to the next
		// branch, since every RetrofitException counts as handled, and reaches showError with its
		// message.
		if( (throwable instanceof RetrofitException )
				&& (((RetrofitException) throwable).getKind() == RetrofitException.Kind.NETWORK)
				&& getView() instanceof OnlineView) {
			LostInternetEvent.getInstance().publish(true);
		}
		else if (isHandledError(throwable)) {
			Log.vf(logTag, "::handleError:: Handled exception.");
			Log.e(logTag, message, throwable);
			// Of these three types only UnknownHostException is in isHandledError;
			// ConnectException and SocketTimeoutException, being IOExceptions, get the same
			// network error through the IOException branch below.
			if ((throwable instanceof UnknownHostException || throwable instanceof ConnectException || throwable instanceof SocketTimeoutException)
					&& (getView() instanceof WaitLoadView)) {
				((WaitLoadView) getView()).setNetworkError((WaitLoadView) getView());
			} else {
				showError(message, throwable);
			}
		} else if (throwable instanceof IOException && getView() instanceof WaitLoadView) {
			((WaitLoadView) getView()).setNetworkError((WaitLoadView) getView());
			Log.e(logTag, message, throwable);
		} else {
			Log.ef(logTag, "::handleError:: Non Handled exception letting app crash.");
			Log.e(logTag, message, throwable);
			// Anything else reaches showError with a null message.
			showError(null, throwable);
		}
	}

	/**
	 * Default only logs; subclasses override it to present the error.
	 */
	protected void showError(String message, Throwable throwable) {
		Log.ef(logTag, "::showError:: You have to override this method.");
	}


	private boolean isHandledError(Throwable t) {
		return (t instanceof RetrofitException
				|| t instanceof HandledException
				|| t instanceof UnknownHostException);


	}

}
