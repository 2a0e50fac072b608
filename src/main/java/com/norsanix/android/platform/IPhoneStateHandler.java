/*
 * Entry point for passing a new phone call state to its handler.
 */
package com.norsanix.android.platform;

import com.norsanix.Utilities.AppConstants;

public interface IPhoneStateHandler {

    void updatePhoneState(AppConstants.PhoneCallState phoneState);
}
