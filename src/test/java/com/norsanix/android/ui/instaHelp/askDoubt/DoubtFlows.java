package com.norsanix.android.ui.instaHelp.askDoubt;

import android.graphics.BitmapFactory;

import com.norsanix.android.ui.instaHelp.findingTeacher.FindingTeachersActivity;
import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfoActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.InstaEndpoints;
import com.norsanix.standin.StandIns;
import com.norsanix.standin.StorageStandIn;
import com.norsanix.student.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A signed-in student writing a doubt, and posting it with class 9 Physics. */
final class DoubtFlows {

    private DoubtFlows() {
    }

    /** Signs a new student in, opens ask-doubt from the drawer and types the doubt on the compose screen. */
    static Device compose(StandIns servers, String text) {
        Device device = new Device();
        Users.signIn(device, Users.account(servers, "STUDENT", "Asha"));
        device.pickDrawerItem(R.id.nav_insta_help);
        device.waitFor(AskDoubtActivity.class, 10000);
        device.click(R.id.view_doubt_box);
        device.waitFor(ComposeQuestionActivity.class, 10000);
        device.type(R.id.et_doubt, text);
        return device;
    }

    /** Posts the composed doubt for class 9 Physics; returns the doubt the server got. */
    static InstaEndpoints.Doubt post(Device device, StandIns servers) {
        submit(device);
        assertNotNull(device.waitFor(FindingTeachersActivity.class, 20000));
        return servers.insta.doubts.values().iterator().next();
    }

    /** Submits the composed doubt and picks class 9 Physics. */
    static void submit(Device device) {
        device.click(R.id.btn_submit);
        device.waitFor(GradeInfoActivity.class, 10000);
        device.runUntil(() -> device.visibleTexts().contains("9"), 10000);
        device.clickText("9");
        device.runUntil(() -> device.visibleTexts().contains("Physics"), 10000);
        device.clickText("Physics");
        device.click(R.id.btn_submit);
    }

    /** The doubt's one attachment, as stored on the storage stand-in under the posted URL (a JPEG). */
    static StorageStandIn.StoredFile postedImage(StandIns servers, InstaEndpoints.Doubt doubt) {
        assertEquals(1, doubt.attachments.size());
        String url = doubt.attachments.get(0);
        String prefix = servers.storage.baseUrl();
        assertEquals(prefix, url.substring(0, prefix.length()));
        String[] stored = url.substring(prefix.length()).split("/", 2);
        StorageStandIn.StoredFile file = servers.storage.get(stored[0], stored[1]);
        assertEquals("image/jpeg", file.contentType);
        return file;
    }

    /** Width and height of a stored JPEG. */
    static int[] size(StorageStandIn.StoredFile file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(file.bytes, 0, file.bytes.length, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
