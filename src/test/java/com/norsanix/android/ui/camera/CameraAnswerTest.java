/*
 * A teacher shares a one-question test with a student, and CameraStandIn replaces the phone
 * camera. The student is then driven from the test's upload button through the camera screen, with
 * checks on the flash setting, the preview, the return to the upload screen and the stored file.
 */
package com.norsanix.android.ui.camera;

import android.hardware.Camera;

import com.norsanix.android.ui.content.ContentFlows;
import com.norsanix.android.ui.content.tests.UploadAnswerActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.CameraStandIn;
import com.norsanix.standin.ContentEndpoints;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job: during a test the student photographs an answer sheet (flash on, capture, accept); it is uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class CameraAnswerTest {

    @Test
    public void studentPhotographsAnswerSheetAndItIsUploaded() {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        // share makes a TEST-type content visible to the student, and addQuestion gives it one
        // text question.
        ContentEndpoints.Content test = servers.content.share(teacher, "Algebra quiz", "TEST", student);
        servers.content.addQuestion(test, "Solve 2x = 4", "TEXT");
        CameraStandIn.install();

        Device device = ContentFlows.startTest(servers, student, "Algebra quiz");
        device.click(R.id.upload_button);
        device.click(R.id.upload_camera_button);
        assertNotNull(device.waitFor(CameraActivity.class, 10000));
        // Waits until the take-picture button is enabled before any camera control is used.
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.take_picture_button).isEnabled(), 10000));
        device.click(R.id.camera_flash_image_button);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, CameraStandIn.flashMode);

        device.click(R.id.take_picture_button);
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.image_preview_layout).isShown(), 10000));
        device.click(R.id.image_accept_button);
        assertNotNull(device.waitFor(UploadAnswerActivity.class, 20000));
        // Exactly one stored file and one picture taken: the accepted shot was uploaded once.
        assertTrue(device.runUntil(() -> servers.storage.files.size() == 1, 20000));
        assertEquals(1, CameraStandIn.picturesTaken);
    }
}
