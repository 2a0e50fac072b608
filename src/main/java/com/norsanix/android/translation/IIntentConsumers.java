package com.norsanix.android.translation;

import android.content.Context;

/**
 * All intent consumers should implement this interface.
 *
 * Used when intent receivers intent registration is to be depended upon on activity
 * state.
 *
 *
 */

public interface IIntentConsumers {

    /**
     * Starts receiving intents with the given context. unregister stops it.
     */
    void register(Context context);

    void unregister();
}
