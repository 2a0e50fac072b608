/*
 * The main path of a teacher's lead: sign in, open the notification list through the "1" count,
 * follow the call-back notification to MyLeadsActivity, open the lead, set its status and ask for
 * a call. Both the screen and the servers' records are checked. The lead becomes INTERESTED,
 * exactly one call is recorded, and lastCallTime is set. No field of the student is changed,
 * unlike in LeadsErrorsTest, so the call can go through.
 */
package com.norsanix.android.ui.crm;

import com.norsanix.android.ui.content.ContentFlows;
import com.norsanix.android.ui.notification.NotificationActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.CrmEndpoints;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LeadsTest {

    /** From the call-back notification a teacher lists the leads, opens one, sets its status and calls the student via the service. */
    @Test
    public void teacherOpensLeadSetsStatusAndCallsViaService() {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        CrmEndpoints.Lead lead = servers.crm.addLead(servers.rest, teacher.userId, student.userId, "Maths", "Please call me after 5");
        // The notification carries the lead's numeric id and the LEAD_REQUEST_CALL_BACK type.
        // Tapping it must land on MyLeadsActivity.
        servers.notifications.notify(teacher.userId, "LEAD_REQUEST_CALL_BACK", Long.parseLong(lead.id), "New call-back request", "Asha wants a call", null);
        Device device = new Device();
        // a teacher is a returning user of this app (see ContentFlows.signIn)
        ContentFlows.signIn(servers, device, teacher);

        assertTrue(device.runUntil(() -> device.visibleTexts().contains("1"), 20000));
        device.clickText("1");
        assertNotNull(device.waitFor(NotificationActivity.class, 10000));
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("New call-back request"), 20000));
        device.clickText("New call-back request");
        assertNotNull(device.waitFor(MyLeadsActivity.class, 10000));
        // The student created as "Asha" is listed as "Asha Tester".
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Asha Tester"), 20000));

        device.clickText("Asha Tester");
        assertNotNull(device.waitFor(CrmLeadActivity.class, 10000));
        // Checked at once, with no wait: the lead's message must already be on screen when
        // CrmLeadActivity appears.
        assertTrue(device.visibleTexts().contains("Please call me after 5"));
        device.click(R.id.spinner_view);
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Interested"), 20000));
        device.clickText("Interested");
        // "Yes" confirms the change in the dialog the status pick brings up.
        device.clickText("Yes");
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Lead status updated"), 20000));
        // Checks the lead record on the server, not just the confirmation text.
        assertEquals("INTERESTED", lead.status);

        device.click(R.id.bottom_call_layout);
        device.clickText("OK");
        // The call goes out through the server, so the test waits for exactly one call record, up
        // to 20000 ms, before checking the screen.
        assertTrue(device.runUntil(() -> servers.crm.calls.size() == 1, 20000));
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Calling you now. Please pick up to be connected."), 20000));
        // The server records when the call was made.
        assertTrue(lead.lastCallTime != null);
    }
}
