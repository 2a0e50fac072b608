/*
 * Reads and writes one session's health-check-done flag through the persister, keyed by the
 * parcel's session id. Each result goes to the callback synchronously.
 */
package com.norsanix.android.ui.whiteboard.shc;

import com.norsanix.android.parcels.session.SessionParcel;
import com.norsanix.android.sharedpreferences.session.SessionDataPersister;
import com.norsanix.android.ui.whiteboard.events.Cab;

public class SHCService {

    SessionDataPersister persister;

    SessionParcel sessionParcel;

    public SHCService(
            SessionDataPersister persister,
            SessionParcel sessionParcel) {

        this.persister = persister;
        this.sessionParcel = sessionParcel;
    }

    public void checkHealthCheckDone(Cab<Boolean> callback) {
        boolean healthCheckDone =
                persister.isSessionHealthCheckDone(sessionParcel.getSessionId());

        callback.accept(healthCheckDone);
    }

    public void markHealthCheckDone(final Cab<Void> callback) {
        persister.setSessionHealthCheckDone(sessionParcel.getSessionId());

        // The callback gets null, since there is no result beyond completion.
        callback.accept(null);
    }
}
