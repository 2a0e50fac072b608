package com.norsanix.android.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.norsanix.host.Device;
import com.norsanix.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** This version is below the minimum the config supports: the update dialog can't be put away and the app goes no further. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {

    @Test
    public void forcedUpdateKeepsTheDialog() {
        StandIns servers = StandIns.get();
        // Setting a minimum as well as a latest code is what makes this update forced;
        // UpdateDialogTest raises only the latest code.
        servers.rest.start.config.latestVersionCode = 25;
        servers.rest.start.config.minSupportedVersionCode = 24;
        Device device = new Device();
        device.launch(MainActivity.class);
        assertTrue(device.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A forced dialog either has no negative button or keeps it hidden.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE) == null
                || dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);

        dialog.onBackPressed();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition never holds, so this only runs the device for 2 seconds, giving the back
        // press and the Update click time to take effect.
        device.runUntil(() -> false, 2000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(device.current() instanceof MainActivity);
        // No boards request in the log means the start never went past the dialog.
        assertFalse(servers.rest.log.contains("GET askadoubt/boards"));
    }
}
