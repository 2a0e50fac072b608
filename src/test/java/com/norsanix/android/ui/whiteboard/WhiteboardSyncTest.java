/*
 * Runs a whole session between the board and a teacher peer. A stroke drawn before the student
 * joins must be rebuilt from history, and the teacher's join and leave must show their toasts. A
 * live teacher stroke must appear, and a drag on the board must reach the teacher as a DRAW item
 * under the student's id. The red helper, also used by the boards and rejoin tests, renders a view
 * into a bitmap and looks for a red pixel near a point given on a 480-wide board.
 */
package com.norsanix.android.ui.whiteboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.standin.SessionPeer;
import com.norsanix.student.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardSyncTest {

    @Test
    public void boardShowsHistoryAndTheTeachersStrokesAndSendsTheStudents() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        SessionPeer teacher = new SessionPeer(flow.servers, flow.teacher.userId, flow.session.id);
        // The test waits for the peer to connect, so its first stroke is recorded before the
        // student joins and can only reach the board as history.
        assertTrue(flow.device.runUntil(teacher::connected, 10000));
        teacher.draw("t-1", 1, "20,20;21,21;22,22;23,23;24,24;25,25;26,26;27,27;28,28;29,29;30,30;31,31");

        WhiteBoardActivity board = flow.join(flow.openMySessions());
        assertNotNull(board);
        View canvas = board.findViewById(R.id.drawing_view);
        // the stroke drawn before the student came is rebuilt from the session's history
        assertTrue(flow.device.runUntil(() -> red(canvas, 25, 25), 30000));
        // presence: the teacher joins after the student and each side learns of the other
        assertTrue(flow.device.runUntil(() -> teacher.last("session", "JOINED") != null, 20000));
        // Joining after the student's JOINED makes the teacher the later arrival, so the student's
        // board is the side shown the joined toast.
        teacher.join();
        assertTrue(flow.device.runUntil(() -> teacher.last("session", "INFORM_OTHERS") != null, 20000));
        assertTrue(flow.device.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .equals(board.getString(R.string.wb_other_user_joined)), 20000));

        teacher.draw("t-2", 1, "100,100;101,101;102,102;103,103;104,104;105,105;106,106;107,107;108,108;109,109;110,110;111,111");
        assertTrue(flow.device.runUntil(() -> red(canvas, 105, 105), 20000));

        View surface = board.findViewById(R.id.zoom_drag_layout);
        long t = SystemClock.uptimeMillis();
        // The drag starts at (200, 300) and makes 29 moves of (4, 3) each, ending at (316, 387):
        // 200 + 4 * 29 = 316 and 300 + 3 * 29 = 387.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
        for (int k = 1; k < 30; k++) {
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + k, MotionEvent.ACTION_MOVE, 200 + 4 * k, 300 + 3 * k, 0));
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 316, 387, 0));
        assertTrue(flow.device.runUntil(() -> teacher.last("whiteboard", "CREATE") != null, 20000));
        JSONObject stroke = teacher.last("whiteboard", "CREATE");
        // userId is read from the event itself, not from its data, and must be the student's.
        assertEquals(flow.student.userId, stroke.getLong("userId"));
        assertEquals("DRAW", stroke.getJSONObject("data").getString("t"));

        // Closing the teacher's connection must bring up the other-user-left toast on the board.
        teacher.close();
        assertTrue(flow.device.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .equals(board.getString(R.string.wb_other_user_left)), 20000));
    }

    /** Whether the board shows red near the teacher's point (x, y) of a 480-wide board. */
    static boolean red(View view, int x, int y) {
        // Scales the teacher's coordinates to the screen width; on a 1080-pixel-wide screen the
        // scale is 2.25, so (105, 105) is sampled around (236, 236).
        float scale = view.getResources().getDisplayMetrics().widthPixels / 480f;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Searches a 9 by 9 square, 4 pixels each way, so an offset of a few pixels from rounding
        // the scaled point still finds the stroke.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dy = -4; dy <= 4; dy++) {
                int pixel = bitmap.getPixel((int) (x * scale) + dx, (int) (y * scale) + dy);
                // A pixel counts as red when it has high red, low green and is mostly opaque; blue
                // is not checked.
                if (Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.alpha(pixel) > 200) {
                    return true;
                }
            }
        }
        return false;
    }
}
