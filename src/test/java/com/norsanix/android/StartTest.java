package com.norsanix.android;

import com.norsanix.android.ui.MainActivity;
import com.norsanix.android.ui.signup.SignupActivity;
import com.norsanix.host.Device;
import com.norsanix.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserLandsOnSignUpWithTheFetchedConfig() {
        StandIns servers = StandIns.get();
        Device device = new Device();
        device.launch(MainActivity.class);
        assertNotNull(device.waitFor(SignupActivity.class, 20000));
        assertTrue(servers.rest.log.contains("GET mobileConfig"));
    }
}
