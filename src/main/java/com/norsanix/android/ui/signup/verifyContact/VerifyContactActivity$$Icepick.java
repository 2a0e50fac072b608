package com.norsanix.android.ui.signup.verifyContact;

import a.b_2;

import android.os.Bundle;

import com.norsanix.android.parcels.authentication.UserParcel;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves and restores userParcel and contact for VerifyContactActivity across state loss.
 */
public class VerifyContactActivity$$Icepick<T extends VerifyContactActivity> extends b_2.b_3<T> {
    private static final Map<String, Object> BUNDLERS;
    private static final a.b_2.a_2 HELPER;

    static {
        BUNDLERS = new HashMap<>();
        HELPER = new a.b_2.a_2("com.norsanix.android.ui.signup.verifyContact.VerifyContactActivity$$Icepick.", BUNDLERS);
    }

    @Override
    public void restore(T target, Bundle state) {
        // A null bundle, as on a fresh start, leaves the fields as read from the intent. These
        // fields are restored before the parent's and saved after it.
        if (state != null) {
            target.userParcel = (UserParcel) HELPER.b(state, "userParcel");
            target.contact = HELPER.a(state, "contact");
            super.restore(target, state);
        }
    }

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        HELPER.a(state, "userParcel", target.userParcel);
        HELPER.a(state, "contact", target.contact);
    }
}
