/*
 * Writes the activity's userParcel and contact fields to an instance-state Bundle and reads them
 * back, under those key names, through an Injector.Helper scoped by a class-name prefix. restore
 * does nothing when the bundle is null and otherwise sets both fields before delegating to the
 * superclass. save delegates first and then writes both values.
 */
package com.norsanix.android.ui.signup.verifyContact;

import icepick.Bundler;
import icepick.Injector;

import android.os.Bundle;

import com.norsanix.android.parcels.authentication.UserParcel;

import java.util.HashMap;
import java.util.Map;

public class VerifyContactActivity$$Icepick<T extends VerifyContactActivity> extends Injector.Object<T> {
    private static final Map<String, Bundler<?>> BUNDLERS;
    private static final Injector.Helper HELPER;

    static {
        BUNDLERS = new HashMap<>();
        HELPER = new Injector.Helper("com.norsanix.android.ui.signup.verifyContact.VerifyContactActivity$$Icepick.", BUNDLERS);
    }

    @Override
    public void restore(T target, Bundle state) {
        if (state != null) {
            target.userParcel = (UserParcel) HELPER.getParcelable(state, "userParcel");
            target.contact = HELPER.getString(state, "contact");
            super.restore(target, state);
        }
    }

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        HELPER.putParcelable(state, "userParcel", target.userParcel);
        HELPER.putString(state, "contact", target.contact);
    }
}
