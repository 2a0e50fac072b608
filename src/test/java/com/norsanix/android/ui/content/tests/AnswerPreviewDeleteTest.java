/*
 * A student picks two gallery images as answer sheets and waits until both are uploaded and
 * marked. The student opens the first in full-screen preview, pages to the second and deletes it
 * after a warning. The test checks that the preview and grid shrink to one sheet and that the
 * submitted attempt holds only one image.
 */
package com.norsanix.android.ui.content.tests;

import android.graphics.Color;
import android.view.ViewGroup;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: the student looks the uploaded answer sheets over full screen, pages to the second one and
 * deletes it; only the sheet left is submitted.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerPreviewDeleteTest {

    @Test
    public void studentPreviewsSheetsAndDeletesOne() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        ContentEndpoints.Content test = servers.content.share(teacher, "Algebra quiz", "TEST", student);
        servers.content.addQuestion(test, "Solve 2x = 4", "TEXT");
        // The media store is installed before images are added, so the gallery screens can find
        // them.
        MediaStoreStandIn.install();
        // Two images in the Camera album, one red and one blue, give the gallery two distinct
        // sheets.
        MediaStoreStandIn.addImage(RuntimeEnvironment.getApplication(), "Camera", "sheet1.jpg", Color.RED);
        MediaStoreStandIn.addImage(RuntimeEnvironment.getApplication(), "Camera", "sheet2.jpg", Color.BLUE);

        Device device = ContentFlows.startTest(servers, student, "Algebra quiz");
        device.click(R.id.upload_button);
        device.click(R.id.upload_gallery_button);
        // Picks gallery items 0 and 1, the two images added above.
        GalleryScreens.pick(device, 0, 1);
        assertNotNull(device.waitFor(UploadAnswerActivity.class, 10000));
        ViewGroup grid = device.current().findViewById(R.id.card_recycler_view);
        // The wait holds until storage has both files and the grid shows two tiles, each with its
        // status indicator visible, meaning both uploads finished.
        assertTrue(device.runUntil(() -> servers.storage.files.size() == 2 && grid.getChildCount() == 2
                && grid.getChildAt(0).findViewById(R.id.status_ind).isShown()
                && grid.getChildAt(1).findViewById(R.id.status_ind).isShown(), 20000));

        // Tapping a tile's image opens the preview, and step lets that click take effect before
        // the checks.
        grid.getChildAt(0).findViewById(R.id.upload_image_view).performClick();
        device.step();
        assertTrue(device.current().findViewById(R.id.preview_option).isShown());
        // The preview label reads position/total, so "Sheet 1/2" is the first of two sheets.
        assertTrue(device.visibleTexts().contains("Sheet 1/2"));
        device.click(R.id.preview_next);
        assertTrue(device.visibleTexts().contains("Sheet 2/2"));
        device.click(R.id.delete_preview_answer);
        // Deleting first asks for confirmation with the pic_delete_warn text.
        assertTrue(device.dialogTexts().contains(device.current().getString(R.string.pic_delete_warn)));
        device.clickText(device.current().getString(R.string.yes));
        // After the deletion the count drops to one, and the sheet left shows as "Sheet 1/1".
        assertTrue(device.visibleTexts().contains("Sheet 1/1"));
        device.click(R.id.back_preview_screen);
        // Back on the grid, the deleted sheet's tile disappears, which may take a moment, so the
        // check polls.
        assertTrue(device.runUntil(() -> grid.getChildCount() == 1, 10000));

        device.click(R.id.submit_button);
        device.clickText(device.current().getString(R.string.dialog_button_yes));
        ContentEndpoints.Attempt attempt = servers.content.attemptOf(test.id, student.userId);
        assertTrue(device.runUntil(() -> attempt.endedAt != null, 20000));
        // Only the remaining sheet is sent with the attempt, even though both files were uploaded.
        assertEquals(1, attempt.images.size());
    }
}
