package com.norsanix.android.ui.instaHelp.doubtDetail;

import com.norsanix.android.ui.chat.ChatWindowActivity;
import com.norsanix.android.ui.instaHelp.askDoubt.AskDoubtActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A student sees a doubt a teacher accepted in their list, opens it and goes to the chat with that teacher. */
@RunWith(RobolectricTestRunner.class)
public class MyDoubtDetailTest {

    @Test
    public void studentOpensAcceptedDoubtAndChatsWithItsTeacher() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        call(servers, student, "POST", "askadoubt", "{\"userId\":" + student.userId
                + ",\"doubtText\":\"What is inertia?\",\"boardId\":\"1\",\"grade\":9,\"attachments\":[]}");
        String broadcast = servers.insta.doubts.values().iterator().next().broadcastId;
        call(servers, teacher, "PUT", "broadcast/updateStatus/" + broadcast + "?action=ACCEPT", "");

        Device device = new Device();
        Users.signIn(device, student);
        device.pickDrawerItem(R.id.nav_insta_help);
        device.waitFor(AskDoubtActivity.class, 10000);
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Ravi Tester is answering"), 15000));

        device.clickText("What is inertia?");
        assertNotNull(device.waitFor(MyDoubtDetailActivity.class, 10000));
        assertTrue(device.visibleTexts().contains("Ravi Tester is answering"));
        device.click(R.id.btn_open_chat);
        assertNotNull(device.waitFor(ChatWindowActivity.class, 10000));
        assertTrue(device.runUntil(() -> device.visibleTexts().toString().contains("Ravi"), 10000));
    }

    private static void call(StandIns servers, RestStandIn.Account who, String method, String path, String json)
            throws Exception {
        Request request = new Request.Builder().url(servers.rest.baseUrl() + path)
                .header("X-Ved-Token", servers.rest.issueToken(who))
                .method(method, RequestBody.create(MediaType.parse("application/json"), json)).build();
        assertEquals(200, new OkHttpClient().newCall(request).execute().code());
    }
}
