/*
 * Raises only the latest version code, launches the app and waits for the dialog that shows the
 * config's update message. It then presses both buttons on that same dialog in turn.
 */
package com.norsanix.android.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.norsanix.android.ui.signup.SignupActivity;
import com.norsanix.host.Device;
import com.norsanix.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The config says a newer version exists: the start shows the update dialog; "Update" opens the store page, "Not now" goes on. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Test
    public void optionalUpdateOpensStoreOrGoesOn() {
        StandIns servers = StandIns.get();
        servers.rest.start.config.latestVersionCode = 24;
        Device device = new Device();
        device.launch(MainActivity.class);
        assertTrue(device.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && Device.textsIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(servers.rest.start.config.updateMessage), 20000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // device.outside collects intents that leave the app; the first one must be the store page
        // for this package.
        assertTrue(device.runUntil(() -> !device.outside.isEmpty(), 10000));
        assertEquals("market://details?id=com.norsanix.student", device.outside.get(0).getDataString());

        // Pressing the negative button on the same dialog lets the start go on to SignupActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(device.waitFor(SignupActivity.class, 20000));
    }
}
