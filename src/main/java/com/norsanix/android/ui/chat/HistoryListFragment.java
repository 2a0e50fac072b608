/*
 * Shows the users this account has chatted with in a ListView, backed by an ArrayAdapter over the
 * users list. The list is refilled whenever a NOTIFY_HISTORY_USERS_LIST broadcast arrives. While
 * resumed, the fragment listens for list, incoming-message and file-URL broadcasts and asks for
 * the first page of users; on pause it unregisters and clears the static isActive flag. A message
 * from another user is forwarded as ADD_UPDATE_USER_DB and followed by a fresh list request, so
 * updated unread counts come back through the same list broadcast.
 */
package com.norsanix.android.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.chat.ChatUserParcel;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of users chatted with ("My Teachers"). A tap opens the chat window with that user.
 */
public class HistoryListFragment extends Fragment {

    private static final String TAG = HistoryListFragment.class.getSimpleName();

    /**
     * True while the list is showing; incoming messages then update the user store from here and
     * raise no IM notification.
     */
    public static boolean isActive = false;

    /**
     * Only the first page is ever requested here: start index 0, end index 20.
     */
    private static final long PAGE_SIZE = 20;

    /**
     * Read from the "user_data" argument; if it is null, the receiver forwards no message updates.
     */
    private UserParcel userParcel;
    /**
     * The adapter holds this same list instance, so clearing and refilling it, then calling
     * notifyDataSetChanged, redraws the rows; final keeps that shared reference fixed.
     */
    private final List<ChatUserParcel> users = new ArrayList<>();
    private ArrayAdapter<ChatUserParcel> adapter;

    public static HistoryListFragment newInstance(UserParcel userParcel) {
        HistoryListFragment fragment = new HistoryListFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_data", userParcel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userParcel = getArguments().getParcelable("user_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code with no layout; the adapter supplies the two-line rows.
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<ChatUserParcel>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, users) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The superclass fills text1 from toString, and the lines below overwrite both
                // texts.
                View row = super.getView(position, convertView, parent);
                ChatUserParcel user = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getName(user));
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        user.getNewMessageCount() > 0 ? String.valueOf(user.getNewMessageCount()) : "");
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the same users list the adapter shows.
                openChat(users.get(position));
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is raised before the receiver is registered and cleared in onPause, so it
        // tracks the resumed state.
        isActive = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norsanix.chat.action.NOTIFY_HISTORY_USERS_LIST");
        filter.addAction("com.norsanix.chat.action.INCOMING_MESSAGE");
        filter.addAction("com.norsanix.chat.action.FILE_URL_RECEIVED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        // The list is requested on every resume, so it is fresh after returning from a chat.
        requestHistoryUsers();
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private void requestHistoryUsers() {
        Intent intent = new Intent("com.norsanix.chat.action.GET_HISTORY_USERS");
        // Both indexes are sent as longs, which matches how the request's reader would fetch them
        // as long extras.
        intent.putExtra("startIndex", 0L);
        intent.putExtra("endIndex", PAGE_SIZE);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void openChat(ChatUserParcel user) {
        Intent intent = new Intent(getActivity(), ChatWindowActivity.class);
        // The own user id goes as sender_id. Availability is always passed as OFFLINE, and
        // help_screen as false.
        intent.putExtra("sender_id", userParcel.getUserId());
        intent.putExtra("user_id", user.getUserId());
        intent.putExtra("user_name", getName(user));
        intent.putExtra("user_availability", ChatConstants.ChatOnlineStatus.OFFLINE.name());
        intent.putExtra("new_message_count", user.getNewMessageCount());
        intent.putExtra("help_screen", false);
        startActivity(intent);
    }

    private static String getName(ChatUserParcel user) {
        // A missing last name gives just the first name. For example, "Ana" with an empty last
        // name gives "Ana", and "Ana" with "Lee" gives "Ana Lee".
        return TextUtils.isEmpty(user.getLastName()) ? user.getFirstName()
                : user.getFirstName() + " " + user.getLastName();
    }

    /**
     * A single field instance is used, so the unregister in onPause removes exactly the receiver
     * that onResume registered.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent.getAction());
            // TextUtils.equals tolerates a null action, which then falls into the message branch.
            if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.NOTIFY_HISTORY_USERS_LIST")) {
                ArrayList<ChatUserParcel> list = intent.getParcelableArrayListExtra("list_chat_history_users");
                // The list is cleared even when the extra is missing, leaving an empty list on
                // screen.
                users.clear();
                if (list != null) {
                    users.addAll(list);
                }
                adapter.notifyDataSetChanged();
            } else {
                // INCOMING_MESSAGE or FILE_URL_RECEIVED: "user_id" is the sender. While this list
                // shows, the unread count is kept here.
                long fromUserId = intent.getLongExtra("user_id", 0L);
                // Messages whose sender is the signed-in user are skipped, so only other users'
                // messages raise an update.
                if (userParcel != null && fromUserId != userParcel.getUserId()) {
                    Intent update = new Intent("com.norsanix.chat.action.ADD_UPDATE_USER_DB");
                    update.putExtra("user_id", fromUserId);
                    update.putExtra("user_name", intent.getStringExtra("user_name"));
                    update.putExtra("messageId", intent.getLongExtra("messageId", 0L));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(update);
                    // The list is re-requested so the row for this sender shows its new count.
                    requestHistoryUsers();
                }
            }
        }
    };
}
