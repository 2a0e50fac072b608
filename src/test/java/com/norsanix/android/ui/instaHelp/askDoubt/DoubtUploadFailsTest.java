package com.norsanix.android.ui.instaHelp.askDoubt;

import com.norsanix.android.ui.doodleview.DrawingViewActivity;
import com.norsanix.host.Device;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

/** The doubt's picture can't be uploaded (storage fails): the student is told, and no doubt is posted without it. */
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
    }
}
