/*
 * Entry point for asking a handler to refresh connectivity state.
 */
package com.norsanix.android.platform;

import android.content.Context;

public interface INetworkConnectionHandler {

    void updateNetworkConnectivityStatus(Context context);
}
