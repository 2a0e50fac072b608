/*
 * Pairs a Parcelable subclass token with a string value. Both fields are public and mutable after
 * construction.
 */
package com.norsanix.interfaces.business.notification;

import android.os.Parcelable;

public class NotificationPayload {

    public Class<? extends Parcelable> type;
    public String value;

    public NotificationPayload(Class<? extends Parcelable> type, String value) {
        this.type = type;
        this.value = value;
    }
}
