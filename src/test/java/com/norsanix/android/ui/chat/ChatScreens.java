package com.norsanix.android.ui.chat;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Steps the chat tests share: a conversation the teacher began, opened by the student from the home screen's list. */
public final class ChatScreens {

    private ChatScreens() {
    }

    /** The teacher writes first; the student signs in, sees the teacher listed and opens the chat. */
    public static ChatWindowActivity openChatStartedBy(Device device, StandIns servers, RestStandIn.Account teacher,
                                                       RestStandIn.Account student, String firstText) throws Exception {
        servers.chat.sendAs(teacher, student.userId, firstText);
        device.runUntil(() -> !servers.chat.texts(teacher.userId, student.userId).isEmpty(), 10000);
        assertNotNull(Users.signIn(device, student));
        String name = teacher.firstName + " " + teacher.lastName;
        assertTrue(device.runUntil(() -> device.visibleTexts().contains(name), 20000));
        device.clickText(name);
        ChatWindowActivity chat = device.waitFor(ChatWindowActivity.class, 10000);
        assertNotNull(chat);
        assertTrue(device.runUntil(() -> device.visibleTexts().contains(firstText), 20000));
        return chat;
    }

    /** Opens the chat options panel and taps the option (audio, doodle, attachment, camera) once it has opened. */
    static void chooseOption(Device device, int option) {
        device.click(R.id.chat_options_image_button);
        View panel = device.current().findViewById(R.id.include_chat_options_layout);
        assertTrue(device.runUntil(() -> {
            device.click(option);
            return panel.getVisibility() == View.INVISIBLE;
        }, 10000));
    }

    /** The file on the storage stand-in that a sent file message links to. */
    static com.norsanix.standin.StorageStandIn.StoredFile stored(StandIns servers, String url) {
        String[] key = url.substring(servers.storage.baseUrl().length()).split("/", 2);
        return servers.storage.get(key[0], key[1]);
    }

    /** The first chat row whose view with the id (picture, audio controls) shows, or null. */
    public static View rowShowing(Device device, int id) {
        ListView messages = (ListView) device.current().findViewById(R.id.messages);
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (messages.getChildAt(i).findViewById(id).getVisibility() == View.VISIBLE) {
                return messages.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the voice clip row shows the control (download, play, pause). */
    public static boolean clipControlShown(Device device, int control) {
        View row = rowShowing(device, R.id.audio_layout);
        return row != null && row.findViewById(control).getVisibility() == View.VISIBLE;
    }

    /** The picture of the first picture row that has finished loading (spinner gone), or null. */
    static View loadedPicture(Device device) {
        View row = rowShowing(device, R.id.image_message);
        return row == null || row.findViewById(R.id.image_progress_bar).getVisibility() != View.GONE ? null
                : row.findViewById(R.id.image_message);
    }

    /** The row of the chat bubble with the text, or null. */
    static View bubble(Device device, String text) {
        ListView messages = (ListView) device.current().findViewById(R.id.messages);
        for (int i = 0; i < messages.getChildCount(); i++) {
            View row = messages.getChildAt(i);
            TextView message = (TextView) row.findViewById(R.id.message);
            if (message != null && text.equals(message.getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
