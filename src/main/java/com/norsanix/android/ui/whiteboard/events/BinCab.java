package com.norsanix.android.ui.whiteboard.events;

/**
 * Callback which reports either a success or a failure
 *
 * @param <S> Success type
 * @param <F> Failure type
 */
public interface BinCab<S, F> {
    /**
     * For one result, an implementation receives either this call or onFailure.
     */
    void onSuccess(S success);

    void onFailure(F failure);
}
