package com.norsanix.android.ui.instaHelp.askDoubt;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norsanix.android.ui.doodleview.DrawingViewActivity;
import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.host.Device;
import com.norsanix.standin.InstaEndpoints;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A student draws the problem on a blank doodle board (colour, a stroke, a shape, the eraser, the brush again);
 * the drawing is uploaded to storage and posted with the doubt.
 */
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
        SessionFlow.tapToolMenu(device, R.id.wb_color_fab_menu);
        assertTrue(doodle.findViewById(R.id.wb_color_red_fab).isShown());
        device.click(R.id.wb_color_red_fab);
        stroke(board, 40, 60, 200, 220);
        SessionFlow.tapToolMenu(device, R.id.shapes);
        assertFalse(doodle.findViewById(R.id.wb_color_red_fab).isShown()); // the open menu closes
        device.click(R.id.rectangle);
        assertEquals(1, ((ViewGroup) doodle.findViewById(R.id.attachment_layout)).getChildCount());
        SessionFlow.tapToolMenu(device, R.id.wb_eraser_fab_menu);
        assertEquals(R.drawable.pencil_tool_grey_icon, brushIcon(doodle)); // erasing: the pencil greys out
        stroke(board, 40, 60, 100, 120);
        SessionFlow.tapToolMenu(device, R.id.wb_brush_fab_menu);
        device.click(R.id.wb_pencil_medium_fab);
        assertEquals(R.drawable.pencil_tool_red_icon, brushIcon(doodle)); // writing in red again
        stroke(board, 60, 300, 220, 300);
        device.click(R.id.doodle_done_button);
        assertNotNull(device.waitFor(ComposeQuestionActivity.class, 20000));
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.im_attachment).isShown(), 10000));

        InstaEndpoints.Doubt doubt = DoubtFlows.post(device, servers);
        assertArrayEquals(new int[]{board.getWidth(), board.getHeight()},
                DoubtFlows.size(DoubtFlows.postedImage(servers, doubt)));
    }

    /** Taps the menu's main button (its last child), which opens or closes the menu. */
    /** The icon the brush menu's main button shows (its last child). */
    private static int brushIcon(DrawingViewActivity doodle) {
        ViewGroup menu = doodle.findViewById(R.id.wb_brush_fab_menu);
        return shadowOf(menu.getChildAt(menu.getChildCount() - 1).getBackground()).getCreatedFromResId();
    }

    /** A finger stroke across the board. */
    static void stroke(View board, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
