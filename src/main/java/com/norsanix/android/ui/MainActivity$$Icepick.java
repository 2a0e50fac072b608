/*
 * Saves and restores MainActivity's appConfig field in a Bundle under the "mAppConfig" key through
 * Icepick's helper. It chains to the superclass injector so fields declared on parent types are
 * handled too.
 */
package com.norsanix.android.ui;

import icepick.Bundler;
import icepick.Injector;

import android.os.Bundle;

import com.norsanix.android.parcels.authentication.AppConfigParcel;

import java.util.HashMap;
import java.util.Map;

public class MainActivity$$Icepick<T extends MainActivity> extends Injector.Object<T> {
    private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final Injector.Helper H = new Injector.Helper("com.norsanix.android.ui.MainActivity$$Icepick.", BUNDLERS);

    @Override public void restore(final T target, Bundle state) {
        // With no saved state, appConfig keeps its current value.
        if (state == null) return;
        target.appConfig = (AppConfigParcel) H.getParcelable(state, "mAppConfig");
        super.restore(target, state);
    }

    @Override public void save(T target, Bundle state) {
        super.save(target, state);
        H.putParcelable(state, "mAppConfig", target.appConfig);
    }
}
