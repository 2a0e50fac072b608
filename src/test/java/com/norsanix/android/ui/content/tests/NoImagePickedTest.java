/*
 * Opens the gallery picker from a running test, backs out without choosing, and checks that the
 * app returns to the test screen and sends no answer upload. A teacher shares a one-question test
 * with the student through the servers object before the device starts.
 * MediaStoreStandIn.install() runs before the test opens, so it is already in place when
 * AlbumSelectActivity appears.
 */
package com.norsanix.android.ui.content.tests;

import com.norsanix.android.ui.common.multipleimageselect.AlbumSelectActivity;
import com.norsanix.android.ui.content.ContentFlows;
import com.norsanix.android.ui.content.TestTakingActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.ContentEndpoints;
import com.norsanix.standin.MediaStoreStandIn;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Error path: the student opens the gallery and goes back without picking: the test goes on, nothing is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class NoImagePickedTest {

    @Test
    public void leavingTheGalleryWithoutPickingUploadsNothing() {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        ContentEndpoints.Content test = servers.content.share(teacher, "Algebra quiz", "TEST", student);
        servers.content.addQuestion(test, "Solve 2x = 4", "TEXT");
        // Installed before ContentFlows.startTest, so it is active before the gallery button is
        // ever pressed.
        MediaStoreStandIn.install();

        Device device = ContentFlows.startTest(servers, student, "Algebra quiz");
        device.click(R.id.upload_button);
        device.click(R.id.upload_gallery_button);
        // Proves the gallery button really opened the album picker, so the back press below leaves
        // the picker and not the test.
        assertNotNull(device.waitFor(AlbumSelectActivity.class, 10000));
        device.pressBack();
        assertNotNull(device.waitFor(TestTakingActivity.class, 10000));
        // The condition is never true, so the device just runs for the full 1000 ms. Any upload
        // the back press might start then has time to reach the server before the log is checked.
        device.runUntil(() -> false, 1000);
        assertTrue(device.current() instanceof TestTakingActivity);
        // Looks for the exact method-and-path entry of an answer upload in the REST log.
        assertFalse(servers.rest.log.contains("POST uploadFile/cmds/answerUpload"));
        // After backing out, the upload choices must still be offered, so the student can try
        // again.
        assertTrue(device.current().findViewById(R.id.upload_option).isShown());
    }
}
