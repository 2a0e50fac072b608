package com.norsanix.android.ui.doodleview;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norsanix.android.ui.instaHelp.askDoubt.AskDoubtActivity;
import com.norsanix.android.ui.instaHelp.askDoubt.ComposeQuestionActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: a student draws a doodle for a doubt (colour, a stroke, a shape, the eraser, the brush again),
 * saves it, and the picture comes back to the doubt (posting a doubt's picture: instaHelp DoubtImageTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DoodleTest {

    @Test
    public void studentDrawsDoodleForTheDoubt() throws Exception {
        StandIns servers = StandIns.get();
        Device device = new Device();
        Users.signIn(device, Users.account(servers, "STUDENT", "Asha"));
        device.pickDrawerItem(R.id.nav_insta_help);
        device.waitFor(AskDoubtActivity.class, 10000);
        device.click(R.id.view_doubt_box);
        device.waitFor(ComposeQuestionActivity.class, 10000);
        device.type(R.id.et_doubt, "Which force is this?");
        device.click(R.id.btn_doodle);
        DrawingViewActivity doodle = device.waitFor(DrawingViewActivity.class, 10000);
        assertNotNull(doodle);

        tapMenu(device, R.id.wb_color_fab_menu);
        assertTrue(doodle.findViewById(R.id.wb_color_red_fab).isShown());
        device.click(R.id.wb_color_red_fab);
        stroke(doodle, 40, 60, 200, 220);
        tapMenu(device, R.id.shapes);
        assertFalse(doodle.findViewById(R.id.wb_color_red_fab).isShown()); // the open menu closes
        device.click(R.id.rectangle);
        ViewGroup shapes = doodle.findViewById(R.id.attachment_layout);
        assertEquals(1, shapes.getChildCount());
        tapMenu(device, R.id.wb_eraser_fab_menu);
        assertEquals(R.drawable.pencil_tool_grey_icon, brushIcon(doodle)); // erasing: the pencil greys out
        stroke(doodle, 40, 60, 100, 120);
        tapMenu(device, R.id.wb_brush_fab_menu);
        device.click(R.id.wb_pencil_medium_fab);
        assertEquals(R.drawable.pencil_tool_red_icon, brushIcon(doodle)); // writing in red again
        stroke(doodle, 60, 300, 220, 300);
        device.click(R.id.doodle_done_button);

        assertNotNull(device.waitFor(ComposeQuestionActivity.class, 20000));
        File picture = new File(shadowOf(doodle).getResultIntent().getStringExtra("image_data"));
        assertTrue(picture.length() > 0);
        assertTrue(device.current().findViewById(R.id.im_attachment).isShown());
    }

    /** Taps the menu's main button (its last child), which opens or closes the menu. */
    private static void tapMenu(Device device, int menu) {
        ViewGroup group = device.current().findViewById(menu);
        group.getChildAt(group.getChildCount() - 1).performClick();
        device.step();
    }

    /** The icon the brush menu's main button shows (its last child). */
    private static int brushIcon(DrawingViewActivity doodle) {
        ViewGroup menu = doodle.findViewById(R.id.wb_brush_fab_menu);
        return shadowOf(menu.getChildAt(menu.getChildCount() - 1).getBackground()).getCreatedFromResId();
    }

    private static void stroke(DrawingViewActivity doodle, float x1, float y1, float x2, float y2) {
        View paper = doodle.findViewById(R.id.zoom_drag_layout);
        long t = SystemClock.uptimeMillis();
        paper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        paper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        paper.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
