/*
 * Answers the presenter's requests from a fixed string and the device's own telephone number, and
 * opens the dialer through AppUtils. Each answer is given synchronously on the caller's thread.
 */
package com.norsanix.android.ui.whiteboard.dndWhitelist;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.StringUtils;
import com.norsanix.android.parcels.authentication.AppConfigParcel;
import com.norsanix.android.ui.whiteboard.events.Cab;

public class DndWhitelistNumberService implements DndWhitelistNumber.Model {
    AppConfigParcel appConfig;
    AppUtils appUtils;

    public DndWhitelistNumberService(AppConfigParcel appConfig, AppUtils appUtils) {
        this.appConfig = appConfig;
        this.appUtils = appUtils;
    }

    @Override
    public void requestOwnNumber(Cab<String> callback) {
        callback.accept("<>");
    }

    @Override
    public void isDndWhitelisted(Cab<Boolean> callback) {
        // The number handed out and the value compared here are the same literal, so the answer is
        // true only when AppUtils.getTelephoneNumber matches that string exactly.
        callback.accept(StringUtils.equals("<>", appUtils.getTelephoneNumber()));
    }

    @Override
    public void dialNumber(String number) {
        appUtils.showDialer(number);
    }
}
