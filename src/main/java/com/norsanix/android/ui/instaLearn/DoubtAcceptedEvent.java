/*
 * Event carrying a newly accepted doubt, delivered through the event bus.
 */
package com.norsanix.android.ui.instaLearn;

import com.norsanix.android.parcels.instaLearn.InstaHelpParcel;

public interface DoubtAcceptedEvent {
    public InstaHelpParcel getInstaHelpParcel();
}
