package com.norsanix.android.ui.whiteboard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.standin.SessionPeer;
import com.norsanix.student.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardBoardsTest {

    @Test
    public void boardsAddedSwitchedMovedAndDeletedShowOnBothSides() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        SessionPeer teacher = flow.joinWithTeacher();
        WhiteBoardActivity board = flow.board;
        RecyclerView pages = (RecyclerView) board.findViewById(R.id.wb_page_list);
        View canvas = board.findViewById(R.id.drawing_view);

        // the student adds a board: it shows as page 2, selected, and the teacher gets it
        flow.device.click(R.id.wb_add_page_button);
        assertTrue(flow.device.runUntil(() -> "1 [2]".equals(pages(pages)), 20000));
        assertTrue(flow.device.runUntil(() -> teacher.last("whiteboard", "CHANGEBOARD") != null, 20000));
        JSONObject created = teacher.last("whiteboard", "CREATEBOARD").getJSONObject("data");
        assertEquals(2, created.getInt("bi"));
        assertEquals(2, created.getInt("bs"));

        // the teacher draws on board 1 meanwhile; going back to page 1 shows the stroke and tells the teacher
        teacher.draw("t-1", 1, "100,100;101,101;102,102;103,103;104,104;105,105;106,106;107,107;108,108;109,109;110,110");
        pages.getChildAt(0).performClick();
        assertTrue(flow.device.runUntil(() -> teacher.last("whiteboard", "CHANGEBOARD").getJSONObject("data").getInt("bi") == 1, 20000));
        assertTrue(flow.device.runUntil(() -> WhiteboardSyncTest.red(canvas, 105, 105), 20000));

        // the teacher adds board 3 (page 3, shown), moves it to the front, then deletes board 2 (the last page)
        boardEvent(teacher, "CREATEBOARD", 3, 3);
        assertTrue(flow.device.runUntil(() -> "1 2 [3]".equals(pages(pages)), 20000));
        boardEvent(teacher, "MOVEBOARD", 3, 1);
        assertTrue(flow.device.runUntil(() -> "[1] 2 3".equals(pages(pages)), 20000));
        boardEvent(teacher, "DELETEBOARD", 2, 3);
        assertTrue(flow.device.runUntil(() -> "1 [2]".equals(pages(pages)), 20000));
        // the page now shown is board 1, with the teacher's stroke
        assertTrue(flow.device.runUntil(() -> WhiteboardSyncTest.red(canvas, 105, 105), 20000));
    }

    private static void boardEvent(SessionPeer teacher, String type, int board, int sequence) throws Exception {
        teacher.send("whiteboard", type, new JSONObject().put("_ts", System.currentTimeMillis()).put("bi", board).put("bs", sequence));
    }

    /** The page numbers the list shows, the selected one in brackets: "1 [2]". */
    private static String pages(RecyclerView list) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = (TextView) list.getChildAt(i).findViewById(R.id.page_number_text_view);
            shown.append(i > 0 ? " " : "").append(number.isSelected() ? "[" + number.getText() + "]" : number.getText());
        }
        return shown.toString();
    }
}
