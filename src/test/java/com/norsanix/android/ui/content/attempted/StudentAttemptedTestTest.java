/*
 * A student opens a test he has submitted that has not been evaluated. The test checks that the
 * detail shows it as attempted and labels the button show_test. Tapping the button must open the
 * attempted-test screen, which fetches the answer sheet from the answer bucket; the storage log
 * shows the fetch.
 */
package com.norsanix.android.ui.content.attempted;

import android.graphics.Bitmap;

import com.norsanix.android.ui.content.ContentFlows;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.ContentEndpoints;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: a student opens a test he submitted (not yet evaluated): the detail shows it as attempted and
 * "show test" opens his answer sheet, fetched from storage.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentAttemptedTestTest {

    @Test
    public void studentSeesHisSubmittedAnswerSheet() {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        ContentEndpoints.Content test = servers.content.share(teacher, "Geometry test", "TEST", student);
        servers.content.addQuestion(test, "Draw a right angle", "TEXT");
        ContentEndpoints.Attempt attempt = servers.content.attempted(test, student);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 300x400 bitmap compressed to JPEG at quality 90 gives real image bytes to store as the
        // sheet.
        Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The storage key joins the test id, the user id and the file name; for example, test 7
        // and user 3 give "7-3-sheet1.jpg".
        String key = test.id + "-" + student.userId + "-sheet1.jpg";
        servers.storage.put(ContentEndpoints.ANSWER_BUCKET, key, jpeg.toByteArray(), "image/jpeg");
        // The upload key is mapped to its file name, so the content endpoints know the sheet by
        // that name.
        servers.content.uploadKeys.put(key, "sheet1.jpg");
        // The attempt's images map holds each sheet key with a null value while no evaluated image
        // exists for it.
        attempt.images.put(key, null);

        Device device = ContentFlows.openTest(servers, student, "Geometry test", 1);
        assertTrue(device.visibleTexts().contains("Attempted by"));
        // The start button shows the show_test label for a submitted test, not a start label.
        assertEquals(device.current().getString(R.string.show_test),
                ((android.widget.TextView) device.current().findViewById(R.id.button_start_test)).getText().toString());
        device.click(R.id.button_start_test);
        assertNotNull(device.waitFor(AttemptedTestDetailActivity.class, 20000));
        // The storage log records each read as "GET answers/<key>", so this entry proves the sheet
        // came from storage.
        assertTrue(device.runUntil(() -> servers.storage.log.contains("GET answers/" + key), 20000));
    }
}
