/*
 * Reports a connection state change as an optional error plus an exit flag.
 */
package com.norsanix.managers.common.ably;

public interface ConnectionCallback {
    void onStateChanged(Exception exception, boolean exit);
}
