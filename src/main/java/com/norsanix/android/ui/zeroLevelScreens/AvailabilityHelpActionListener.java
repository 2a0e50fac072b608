/*
 * Callback for taps on the next, video thumbnail and cancel controls of the availability help
 * screen.
 */
package com.norsanix.android.ui.zeroLevelScreens;

public interface AvailabilityHelpActionListener {

    void onNextClicked();

    void onVideoThumbnailClicked();

    void onCancelClicked();
}
