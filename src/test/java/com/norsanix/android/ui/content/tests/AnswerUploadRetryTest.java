/*
 * A student picks two answer sheets while storage is set to fail one upload. The test checks that
 * submitting warns of the failed sheet instead of ending the test, and that "upload again" stores
 * the sheet. A second submit must then send the attempt with both images.
 */
package com.norsanix.android.ui.content.tests;

import android.graphics.Color;

import com.norsanix.android.ui.common.multipleimageselect.GalleryScreens;
import com.norsanix.android.ui.content.ContentFlows;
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
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Error path: one of two answer sheets fails to upload; submitting warns of it, "upload again" uploads it, then the
 * submit goes through with both sheets, the retried one included.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerUploadRetryTest {

    @Test
    public void failedUploadIsWarnedAndUploadedAgain() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        ContentEndpoints.Content test = servers.content.share(teacher, "Algebra quiz", "TEST", student);
        servers.content.addQuestion(test, "Solve 2x = 4", "TEXT");
        MediaStoreStandIn.install();
        MediaStoreStandIn.addImage(RuntimeEnvironment.getApplication(), "Camera", "sheet1.jpg", Color.RED);
        MediaStoreStandIn.addImage(RuntimeEnvironment.getApplication(), "Camera", "sheet2.jpg", Color.BLUE);

        Device device = ContentFlows.startTest(servers, student, "Algebra quiz");
        // The failure is armed after the test has started and before the sheets are picked, so it
        // hits one of their uploads.
        servers.storage.failUploads.set(1);
        device.click(R.id.upload_button);
        device.click(R.id.upload_gallery_button);
        GalleryScreens.pick(device, 0, 1);
        device.waitFor(UploadAnswerActivity.class, 10000);
        // The counter at or below zero shows the failure was used up; one stored file and one
        // marked tile show that one sheet failed and the other succeeded.
        assertTrue(device.runUntil(() -> servers.storage.failUploads.get() <= 0
                && servers.storage.files.size() == 1 && AnswerUploadTest.uploadedTiles(device) == 1, 20000));

        device.click(R.id.submit_button);
        // The warning uses the singular text because exactly one sheet failed.
        String warning = device.current().getString(R.string.upload_failed_warn_singular);
        assertTrue(device.dialogTexts().contains(warning));
        // Choosing "upload again" retries only the upload; the check on endedAt then proves the
        // test was not submitted.
        device.clickText(device.current().getString(R.string.content_upload_again));
        assertTrue(device.runUntil(() -> servers.storage.files.size() == 2
                && AnswerUploadTest.uploadedTiles(device) == 2, 20000));
        assertNull(servers.content.attemptOf(test.id, student.userId).endedAt);

        device.click(R.id.submit_button);
        device.clickText(device.current().getString(R.string.dialog_button_yes));
        // The attempt is looked up again on each poll and must end up with both sheets, including
        // the retried one.
        assertTrue(device.runUntil(() -> servers.content.attemptOf(test.id, student.userId).images.size() == 2, 20000));
    }
}
