/*
 * Drives a teacher from the call-back notification to a lead and then through three failures: a
 * status the server refuses, a call to a student with an empty number, and a leads list emptied on
 * the server. Each failure is set up by changing the servers' data just before the matching tap.
 * Earlier reads therefore still succeed and only the action under test fails.
 */
package com.norsanix.android.ui.crm;

import com.norsanix.android.ui.content.ContentFlows;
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
public class LeadsErrorsTest {

    /** A status the server refuses reverts the shown status; a student without a number cannot be called; no leads says so. */
    @Test
    public void refusedStatusAndFailedCallAreShown() {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        // Emptied before the lead is added, so the call step below has no number to use.
        student.contactNumber = "";
        CrmEndpoints.Lead lead = servers.crm.addLead(servers.rest, teacher.userId, student.userId, "Maths", "Call me");
        // The notification is tied to the lead by its id parsed as a long. Tapping it leads to the
        // leads list.
        servers.notifications.notify(teacher.userId, "LEAD_REQUEST_CALL_BACK", Long.parseLong(lead.id), "New call-back request", "Asha wants a call", null);
        Device device = new Device();
        // a teacher is a returning user of this app (see ContentFlows.signIn)
        ContentFlows.signIn(servers, device, teacher);
        // "1" is the notification count. Clicking it opens the notification list, as LeadsTest
        // checks with NotificationActivity.
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("1"), 20000));
        device.clickText("1");
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("New call-back request"), 20000));
        device.clickText("New call-back request");
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Asha Tester"), 20000));
        device.clickText("Asha Tester");
        assertNotNull(device.waitFor(CrmLeadActivity.class, 10000));

        device.click(R.id.spinner_view);
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Not interested"), 20000));
        // Removed after the spinner already lists it but before it is chosen, so the app offers
        // the status and the server then refuses it.
        servers.crm.statuses.remove("Not interested");
        device.clickText("Not interested");
        device.clickText("Yes");
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Error"), 20000));
        assertTrue(device.visibleTexts().contains("Not updated"));
        // The refused choice never reached the lead, so it keeps NOT_UPDATED, matching the
        // reverted "Not updated" on screen.
        assertEquals("NOT_UPDATED", lead.status);

        device.click(R.id.bottom_call_layout);
        // "OK" confirms the call prompt. With an empty number, the error text must appear and no
        // call record may be made.
        device.clickText("OK");
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("The student has no active phone number."), 20000));
        assertTrue(servers.crm.calls.isEmpty());

        // Cleared before going back, so the list MyLeadsActivity loads is empty and shows its
        // empty message.
        servers.crm.leads.clear();
        device.pressBack();
        assertNotNull(device.waitFor(MyLeadsActivity.class, 10000));
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("No leads yet"), 20000));
    }
}
