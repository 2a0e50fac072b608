/*
 * A teacher opens a student's submitted sheet and draws one stroke on it in the annotation screen,
 * then confirms. The teacher then marks the only question and submits the evaluation. The test
 * checks that, after evaluation, the attempt maps the original sheet key to a new key whose image
 * exists in the answer bucket.
 */
package com.norsanix.android.ui.content.attempted;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job: a teacher annotates a student's answer sheet; the annotated image is uploaded and sent with the evaluation. */
@RunWith(RobolectricTestRunner.class)
public class TeacherAnnotateTest {

    @Test
    public void teacherAnnotatesAnswerSheetAndSubmitsIt() {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        ContentEndpoints.Content test = servers.content.share(teacher, "Geometry test", "TEST", student);
        // The question is worth 5 positive marks, which matches the 5 typed during evaluation.
        servers.content.addQuestion(test, "Draw a right angle", "TEXT").positive = 5;
        ContentEndpoints.Attempt attempt = servers.content.attempted(test, student);
        Bitmap sheet = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // The sheet is filled white before being compressed, so it has plain content to draw on.
        sheet.eraseColor(0xffffffff);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        sheet.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String key = test.id + "-" + student.userId + "-sheet1.jpg";
        servers.storage.put(ContentEndpoints.ANSWER_BUCKET, key, jpeg.toByteArray(), "image/jpeg");
        servers.content.uploadKeys.put(key, "sheet1.jpg");
        // A null value marks the sheet as not yet annotated; the checks at the end expect a key
        // here after submission.
        attempt.images.put(key, null);

        Device device = ContentFlows.openTest(servers, teacher, "Geometry test", 1);
        device.click(R.id.button_start_test);
        assertNotNull(device.waitFor(AttemptedTestDetailActivity.class, 20000));
        // Waiting for the storage read means the sheet is loaded before the annotation button is
        // tapped.
        assertTrue(device.runUntil(() -> servers.storage.log.contains("GET answers/" + key), 20000));
        device.click(R.id.fab);
        ImageEvaluationActivity annotate = device.waitFor(ImageEvaluationActivity.class, 10000);
        assertNotNull(annotate);
        View paper = annotate.findViewById(R.id.zoom_drag_layout);
        // All three events share downTime t and have event times t, t+50 and t+100, so they form
        // one stroke from (40,40) through (120,160) to (200,160).
        long t = SystemClock.uptimeMillis();
        paper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        paper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 160, 0));
        paper.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 160, 0));
        // The done button asks for confirmation, and answering yes returns to the attempted-test
        // screen.
        device.click(R.id.doodle_done_button);
        device.clickText(annotate.getString(R.string.yes));
        assertNotNull(device.waitFor(AttemptedTestDetailActivity.class, 20000));

        // This gives question 1 its full 5 marks and then goes through remarks to the evaluation
        // submit, confirmed with yes.
        device.clickText("Question 1");
        device.type(R.id.input_marks, "5");
        device.click(R.id.update_button);
        device.click(R.id.add_remarks_and_submit_button);
        device.click(R.id.eval_button);
        device.clickText(device.current().getString(R.string.yes));
        // evaluatedTime is set on the server's attempt once the evaluation arrives, so the test
        // polls it for up to 20 seconds.
        assertTrue(device.runUntil(() -> attempt.evaluatedTime != null, 20000));
        // After the evaluation, the images map holds the storage key of the annotated image for
        // the original sheet key.
        String evaluatedKey = attempt.images.get(key);
        assertNotNull(evaluatedKey);
        // Reading that key back from the answer bucket proves the annotated image was actually
        // uploaded.
        assertNotNull(servers.storage.get(ContentEndpoints.ANSWER_BUCKET, evaluatedKey));
    }
}
