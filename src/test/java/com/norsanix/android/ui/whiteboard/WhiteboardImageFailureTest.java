/*
 * Makes storage refuse one upload and adds a picture through WhiteboardImageTest's helper. It then
 * checks for the failure toast, checks that the upload record reads ABORTED, and checks that the
 * teacher got no CREATE event.
 */
package com.norsanix.android.ui.whiteboard;

import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.standin.SessionPeer;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WhiteboardImageFailureTest {

    /** Storage refuses the picture: the student is told, the upload is marked aborted and nothing reaches the teacher. */
    @Test
    public void failedImageUploadIsReportedAndAborted() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        SessionPeer teacher = flow.joinWithTeacher();
        WhiteBoardActivity board = flow.board;

        // Setting failUploads to 1 makes the single upload this test triggers fail.
        flow.servers.storage.failUploads.set(1);
        WhiteboardImageTest.addFromGallery(flow.device);
        String failed = board.getString(R.string.wb_image_upload_failed);
        assertTrue(flow.device.runUntil(() -> ShadowToast.showedToast(failed), 30000));
        // Takes the first upload record in the map, since this test adds only one picture.
        assertTrue(flow.device.runUntil(() -> "ABORTED".equals(
                flow.servers.sessions.uploads.values().iterator().next().get("state").getAsString()), 20000));
        // Checked once, with no further wait, after the record already reads ABORTED.
        assertNull(teacher.last("whiteboard", "CREATE"));
    }
}
