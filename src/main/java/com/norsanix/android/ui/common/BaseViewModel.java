/*
 * Holds a timestamp that getTimestamp returns. Only same-package code can assign it, and it
 * defaults to 0.
 */
package com.norsanix.android.ui.common;

public class BaseViewModel {

    long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

}
