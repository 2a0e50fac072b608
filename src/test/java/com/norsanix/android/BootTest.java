package com.norsanix.android;

import android.content.Intent;

import com.norsanix.android.platform.AppStartIndication;
import com.norsanix.host.Device;
import com.norsanix.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** When the phone has booted, NorsanixServiceStarter brings the app's service up without any screen. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void serviceStartsAfterBoot() {
        StandIns.get();
        Device device = new Device();
        // Checked false first, so the later pass shows that the broadcast set the flag, not an
        // earlier start.
        assertFalse(AppStartIndication.isNorsanixServiceStarted);
        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(device.runUntil(() -> AppStartIndication.isNorsanixServiceStarted, 15000));
    }
}
