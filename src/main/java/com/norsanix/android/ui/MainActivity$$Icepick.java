package com.norsanix.android.ui;

import a.b_2;

import android.os.Bundle;

import com.norsanix.android.parcels.authentication.AppConfigParcel;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves appConfig under "mAppConfig" in instance state and restores it. Nothing is restored when
 * there is no saved bundle.
 */
public class MainActivity$$Icepick<T extends MainActivity> extends b_2.b_3<T> {
    private static final Map<String, Object<?>> BUNDLERS = new HashMap<>();
    private static final b_2.a_2 H = new b_2.a_2("com.norsanix.android.ui.MainActivity$$Icepick.", BUNDLERS);

    @Override public void restore(final T target, Bundle state) {
        if (state == null) return;
        target.appConfig = (AppConfigParcel) H.b(state, "mAppConfig");
        super.restore(target, state);
    }

    @Override public void save(T target, Bundle state) {
        super.save(target, state);
        H.a(state, "mAppConfig", target.appConfig);
    }
}
