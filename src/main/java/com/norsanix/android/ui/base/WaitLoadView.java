/*
 * View contract for screens that show a cancelable or fixed progress indicator while loading and
 * then report network, unknown or message-based errors.
 */
package com.norsanix.android.ui.base;

public interface WaitLoadView extends ContextWrapperView {

    void showProgress(String message, boolean isCancelable);

    void dismissProgress();

    void setNetworkError(WaitLoadView wls);

    void setUnknownkError(WaitLoadView wls);

    void setError(String errorMsg);
}
