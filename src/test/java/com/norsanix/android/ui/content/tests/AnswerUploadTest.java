/*
 * A student picks two answer sheets from the gallery. The test waits until storage holds both and
 * both tiles show the uploaded mark, then submits. It checks that the attempt lists two image keys
 * that each exist in the answer bucket, and that the success dialog appears. The helper
 * uploadedTiles is also used by the retry test to count finished uploads.
 */
package com.norsanix.android.ui.content.tests;

import android.Manifest;
import android.graphics.Color;
import android.view.ViewGroup;

import com.norsanix.android.ui.common.multipleimageselect.GalleryScreens;
import com.norsanix.android.ui.content.ContentFlows;
import com.norsanix.host.Device;
import com.norsanix.standin.ContentEndpoints;
import com.norsanix.standin.MediaStoreStandIn;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs: during a subjective test the student picks two answer sheets from the gallery, they are uploaded
 * to storage through the presigned URLs, and the test is submitted with them.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerUploadTest {

    @Test
    public void studentUploadsAnswerSheetsFromGalleryAndSubmits() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = com.norsanix.host.Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = com.norsanix.host.Users.account(servers, "STUDENT", "Asha");
        ContentEndpoints.Content test = servers.content.share(teacher, "Algebra quiz", "TEST", student);
        servers.content.addQuestion(test, "Solve 2x = 4", "TEXT");
        MediaStoreStandIn.install();
        // Granting storage and camera permissions up front means the app's permission checks pass
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MediaStoreStandIn.addImage(RuntimeEnvironment.getApplication(), "Camera", "sheet1.jpg", Color.RED);
        MediaStoreStandIn.addImage(RuntimeEnvironment.getApplication(), "Camera", "sheet2.jpg", Color.BLUE);

        Device device = ContentFlows.startTest(servers, student, "Algebra quiz");
        device.click(R.id.upload_button);
        device.click(R.id.upload_gallery_button);
        GalleryScreens.pick(device, 0, 1);

        assertNotNull(device.waitFor(UploadAnswerActivity.class, 10000));
        // Both conditions must hold together, because a file can be stored before its tile shows
        // the mark.
        assertTrue(device.runUntil(() -> servers.storage.files.size() == 2 && uploadedTiles(device) == 2, 20000));
        // The attempt is taken before submitting; it is the server's object, so endedAt and images
        // are seen as they change.
        ContentEndpoints.Attempt attempt = servers.content.attemptOf(test.id, student.userId);
        device.click(R.id.submit_button);
        device.clickText(device.current().getString(R.string.dialog_button_yes));
        assertTrue(device.runUntil(() -> attempt.endedAt != null, 20000));
        assertEquals(2, attempt.images.size());
        // Each image key in the attempt must name a file that exists in the answer bucket.
        for (String key : attempt.images.keySet()) {
            assertNotNull(servers.storage.get(ContentEndpoints.ANSWER_BUCKET, key));
        }
        String done = device.current().getString(R.string.test_submit_success);
        // The success message appears in a dialog, and the check polls for it for up to 10
        // seconds.
        assertTrue(device.runUntil(() -> device.dialogTexts().contains(done), 10000));
    }

    /** The answer tiles showing the uploaded mark. */
    static int uploadedTiles(Device device) {
        // Counts the tiles in the current screen's card grid whose status_ind is shown; isShown
        // also requires every parent to be visible.
        ViewGroup grid = device.current().findViewById(R.id.card_recycler_view);
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            shown += grid.getChildAt(i).findViewById(R.id.status_ind).isShown() ? 1 : 0;
        }
        return shown;
    }
}
