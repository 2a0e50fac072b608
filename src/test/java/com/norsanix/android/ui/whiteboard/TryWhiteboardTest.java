package com.norsanix.android.ui.whiteboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TryWhiteboardTest {

    @Test
    public void tryTheWhiteboardDrawsLocallyAndSendsNothing() {
        StandIns servers = StandIns.get();
        Device device = new Device();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        Users.signIn(device, student);
        // the home screen has fetched its lists
        assertTrue(device.runUntil(() -> servers.rest.log.contains("GET notification-centre/chat/fetchUsersLastChattedWith"), 20000));

        int requests = servers.rest.log.size();
        device.pickDrawerItem(R.id.nav_whiteboard);
        MockWhiteBoardActivity board = device.waitFor(MockWhiteBoardActivity.class, 20000);
        assertNotNull(board);

        View canvas = board.findViewById(R.id.drawing_view);
        assertFalse(dark(canvas, 260, 345));
        View surface = board.findViewById(R.id.zoom_drag_layout);
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
        for (int k = 1; k < 30; k++) {
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + k, MotionEvent.ACTION_MOVE, 200 + 4 * k, 300 + 3 * k, 0));
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 316, 387, 0));
        // the stroke shows on the board, in the default black
        assertTrue(device.runUntil(() -> dark(canvas, 260, 345), 10000));
        device.runUntil(() -> false, 2000); // time for anything sent to arrive
        // the mocked board has no session: nothing reached the RTC server, and the only requests since it opened are
        // those the home screen below it makes again
        assertTrue(servers.rtc.log.toString(), servers.rtc.log.isEmpty());
        List<String> log = new ArrayList<>(servers.rest.log);
        assertTrue(log.toString(), log.subList(0, requests).containsAll(log.subList(requests, log.size())));
    }

    /** Whether the view shows a dark pixel near its point (x, y). */
    private static boolean dark(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        for (int dx = -6; dx <= 6; dx++) {
            for (int dy = -6; dy <= 6; dy++) {
                int pixel = bitmap.getPixel(x + dx, y + dy);
                if (Color.alpha(pixel) > 200 && Color.red(pixel) < 80 && Color.green(pixel) < 80 && Color.blue(pixel) < 80) {
                    return true;
                }
            }
        }
        return false;
    }
}
