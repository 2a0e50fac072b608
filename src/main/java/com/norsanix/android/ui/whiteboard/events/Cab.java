package com.norsanix.android.ui.whiteboard.events;

/**
 * Callback with just one callback hook. Suitable only for implementations where just
 * success is tracked. If we intend to handle both success as well as failure, use {@link BinCab}
 *
 * @param <T> Success type
 */
public interface Cab<T> {
    /**
     * The models shown call this synchronously, before their request method returns.
     */
    void accept(T success);
}
