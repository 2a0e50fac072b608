package com.norsanix.android.ui.chat;

import android.widget.ListView;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatOlderHistoryTest {

    /** A long conversation opens on its newest messages; scrolling up loads the older ones. */
    @Test
    public void scrollingUpLoadsOlderMessages() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        for (int i = 1; i <= 30; i++) {
            servers.chat.sendAs(teacher, student.userId, "Step " + i);
        }
        device.runUntil(() -> servers.chat.texts(teacher.userId, student.userId).size() == 30, 20000);
        assertNotNull(Users.signIn(device, student));
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Ravi Tester"), 20000));
        device.clickText("Ravi Tester");
        assertNotNull(device.waitFor(ChatWindowActivity.class, 10000));
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Step 30"), 20000));
        ListView messages = (ListView) device.current().findViewById(R.id.messages);
        assertFalse(messages.getAdapter().getCount() >= 30);

        messages.setSelection(1);
        assertTrue(device.runUntil(() -> messages.getAdapter().getCount() == 30, 20000));
        messages.setSelection(0);
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Step 1"), 10000));
    }
}
