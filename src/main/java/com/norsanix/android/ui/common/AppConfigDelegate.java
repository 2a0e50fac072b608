/*
 * Logs the given AppConfigParcel at debug level and then passes it to the App singleton's setter.
 * Nothing is checked or copied here, so a null parcel is forwarded unchanged.
 */
package com.norsanix.android.ui.common;

import android.util.Log;

import com.norsanix.android.App;
import com.norsanix.android.parcels.authentication.AppConfigParcel;

/**
 * Class responsible for storing the AppConfig parameters.
 */
public class AppConfigDelegate {

    private static final String logTag = AppConfigDelegate.class.getSimpleName();

    public void cacheAppConfig(AppConfigParcel appConfigParcel) {
        Log.d(logTag, "cache() called with: " + "appConfigParcel = [" + appConfigParcel + "]");
        App.getInstance().setAppConfigParcel(appConfigParcel);
    }


}
