package com.norsanix.android.ui.instaHelp.askDoubt;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norsanix.android.ui.doodleview.DrawingViewActivity;
import com.norsanix.host.Device;
import com.norsanix.standin.InstaEndpoints;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A student draws the problem on a blank doodle board; the drawing is uploaded to storage and posted with the doubt. */
@RunWith(RobolectricTestRunner.class)
public class DoodleDoubtTest {

    @Test
    public void doodleIsUploadedAndPostedWithTheDoubt() {
        StandIns servers = StandIns.get();
        Device device = DoubtFlows.compose(servers, "How do I draw this graph?");

        device.click(R.id.btn_doodle);
        DrawingViewActivity doodle = device.waitFor(DrawingViewActivity.class, 10000);
        assertNotNull(doodle);
        View board = doodle.findViewById(R.id.zoom_drag_layout);
        stroke(board);
        device.click(R.id.doodle_done_button);
        assertNotNull(device.waitFor(ComposeQuestionActivity.class, 20000));
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.im_attachment).isShown(), 10000));

        InstaEndpoints.Doubt doubt = DoubtFlows.post(device, servers);
        assertArrayEquals(new int[]{board.getWidth(), board.getHeight()},
                DoubtFlows.size(DoubtFlows.postedImage(servers, doubt)));
    }

    /** A finger stroke across the board. */
    static void stroke(View board) {
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 160, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 160, 0));
    }
}
