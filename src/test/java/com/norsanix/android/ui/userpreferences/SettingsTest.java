/*
 * Signs a student in, opens settings from the home menu, unticks the "prefSendReport" box and goes
 * back. Google Analytics must then report an app-level opt-out. When settings are opened again the
 * box must still be unticked, so the choice comes from what was kept rather than from the screen
 * that changed it.
 */
package com.norsanix.android.ui.userpreferences;

import android.preference.CheckBoxPreference;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.norsanix.android.ui.chat.ChatMainActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Turning crash reports off in the settings is kept and applied (analytics opt out), and shows again next time. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void crashReportSettingIsKeptAndApplied() {
        StandIns servers = StandIns.get();
        Device device = new Device();
        Users.signIn(device, Users.account(servers, "STUDENT", "Noor"));
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(analytics.getAppOptOut());

        device.pickMenuItem(R.id.action_settings);
        UserSettingsActivity settings = device.waitFor(UserSettingsActivity.class, 10000);
        CheckBoxPreference reports = (CheckBoxPreference) settings.findPreference("prefSendReport");
        // The box starts ticked, which matches the opt-out being false before the change.
        assertTrue(device.runUntil(reports::isChecked, 10000));
        device.clickText(reports.getTitle().toString());
        assertFalse(reports.isChecked());
        settings.onBackPressed();
        assertNotNull(device.waitFor(ChatMainActivity.class, 10000));
        assertTrue(device.runUntil(analytics::getAppOptOut, 10000));

        device.pickMenuItem(R.id.action_settings);
        UserSettingsActivity again = device.waitFor(UserSettingsActivity.class, 10000);
        CheckBoxPreference kept = (CheckBoxPreference) again.findPreference("prefSendReport");
        // Runs the device for one second with a condition that never holds, giving the new screen
        // time to load the stored value before it is checked.
        device.runUntil(() -> false, 1000);
        assertFalse(kept.isChecked());
    }
}
