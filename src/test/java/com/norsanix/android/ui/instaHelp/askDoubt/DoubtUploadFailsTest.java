package com.norsanix.android.ui.instaHelp.askDoubt;

import com.norsanix.android.ui.doodleview.DrawingViewActivity;
import com.norsanix.android.ui.instaHelp.findingTeacher.FindingTeachersActivity;
import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfoActivity;
import com.norsanix.host.Device;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The doubt's picture can't be uploaded (storage fails): the student is told, and no doubt is posted without it; posted
 * again later, it goes out with its picture.
 */
@RunWith(RobolectricTestRunner.class)
public class DoubtUploadFailsTest {

    @Test
    public void failedUploadIsReportedAndNothingIsPosted() {
        StandIns servers = StandIns.get();
        Device device = DoubtFlows.compose(servers, "How do I draw this graph?");
        device.click(R.id.btn_doodle);
        DrawingViewActivity doodle = device.waitFor(DrawingViewActivity.class, 10000);
        DoodleDoubtTest.stroke(doodle.findViewById(R.id.zoom_drag_layout), 40, 40, 200, 160);
        device.click(R.id.doodle_done_button);
        device.waitFor(ComposeQuestionActivity.class, 20000);
        servers.storage.failUploads.set(100);

        DoubtFlows.submit(device);
        assertTrue(device.runUntil(() -> "Image upload failed".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(device.current() instanceof AskDoubtActivity);
        assertTrue(servers.insta.doubts.isEmpty());

        // once storage works again, posting the same doubt from the landing screen (class and subject kept) uploads
        // the picture anew
        servers.storage.failUploads.set(0);
        device.click(R.id.btn_submit);
        device.waitFor(GradeInfoActivity.class, 10000);
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Physics"), 10000));
        device.click(R.id.btn_submit);
        assertNotNull(device.waitFor(FindingTeachersActivity.class, 20000));
        assertNotNull(DoubtFlows.postedImage(servers, servers.insta.doubts.values().iterator().next()));
    }
}
