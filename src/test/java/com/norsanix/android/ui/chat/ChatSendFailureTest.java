/*
 * Checks that a chat reply fails visibly when the realtime connection cannot open. With the app's
 * publish key revoked in servers.ably, a student's typed reply must show the failure icon on its
 * bubble, and the teacher's room must still hold only the opening message.
 */
package com.norsanix.android.ui.chat;

import android.view.View;
import android.widget.ImageView;

import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.host.Device;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.host.Users;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatSendFailureTest {

    /** The realtime service refuses the app's key (revoked): the connection fails, a reply shows the failure mark and never reaches the teacher. */
    @Test
    public void replyOnFailedConnectionIsMarkedFailed() throws Exception {
        StandIns servers = StandIns.get();
        // The key is revoked before any Device exists, so the app's first connection attempt is
        // already refused.
        servers.ably.revokeKey(ServerAddresses.PUBNUB_PUBLISH_KEY);
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Hello Asha");

        device.type(R.id.message_input, "Are you there?");
        device.click(R.id.send_button);

        assertTrue(device.runUntil(() -> {
            View bubble = ChatScreens.bubble(device, "Are you there?");
            // On early polls the bubble may not be drawn yet, so a null bubble counts as not yet
            // failed instead of throwing.
            ImageView mark = bubble == null ? null : (ImageView) bubble.findViewById(R.id.wait_timer);
            return mark != null && mark.getVisibility() == View.VISIBLE && mark.getDrawable() != null
                    && shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.message_failure_icon;
        }, 30000));
        // One text means only the teacher's "Hello Asha" is in the room; the failed reply added
        // nothing.
        assertEquals(1, servers.chat.texts(teacher.userId, student.userId).size());
    }
}
