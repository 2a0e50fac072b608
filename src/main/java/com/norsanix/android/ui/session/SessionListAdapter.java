/*
 * Binds session parcels to rows of a RecyclerView and reports join presses back through
 * SessionAdapterListener. Each row shows the day, short month, a 12-hour start time, subject,
 * topic or title, and participant name. A row shows its join button only once the session's
 * relative start time has passed. Holders are created with the adapter as the join button's click
 * listener and the holder as the button's tag, so onClick can recover the row position from the
 * pressed view.
 */
package com.norsanix.android.ui.session;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.android.parcels.session.SessionParcel;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SessionListAdapter extends RecyclerView.Adapter
        implements View.OnClickListener {

    private static final String logTag = SessionListAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private SessionAdapterListener listener;
    private ArrayList<SessionParcel> sessions;
    /**
     * calendar and currentSession are overwritten on every bind and only hold the last row bound.
     */
    private Calendar calendar;
    private SessionParcel currentSession;

    private String startTimeText;

    public SessionListAdapter(Context context, ArrayList<SessionParcel> sessions,
                              SessionAdapterListener listener) {
        this.context = context;
        // Kept by reference, so changes the caller makes to this list show after a notify call.
        this.sessions = sessions;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        calendar = Calendar.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        populateView((SessionViewHolder) holder, position);

    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    /**
     * The item view and the join button both carry the holder as tag; onClick reads it from the
     * button, the only view given this listener.
     */
    public SessionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.session_row_item_layout, parent, false);

        SessionViewHolder holder = new SessionViewHolder(itemView);
        holder.setClickListener(this);
        holder.setHolderTag(holder);
        itemView.setTag(holder);

        return holder;
    }


    public void populateView(SessionViewHolder holder, int position) {

        currentSession = sessions.get(position);
        // Compares the relative start time with the device clock: a start in the past shows the
        // button, otherwise it is removed from layout. A row changes only when it is rebound.
        if (currentSession.getRelativeStartTime() < System.currentTimeMillis()) {
            holder.joinButton.setVisibility(View.VISIBLE);
        } else {
            holder.joinButton.setVisibility(View.GONE);
        }
        // Date and time text use the raw start time, not the relative one used for the button.
        calendar = AppUtils.getNormalizedCalendar(currentSession.getStartTime());
        // Day of month padded to two digits, so the 5th shows as 05.
        holder.dateText.setText(String.format("%02d",
                calendar.get(Calendar.DATE)));
        holder.monthText.setText(calendar.getDisplayName(Calendar.MONTH,
                Calendar.SHORT, Locale.ENGLISH));
        // Calendar.HOUR runs 0 to 11; hour 0 is shown as 12, so 12:05 in the afternoon shows as "12:05 PM".
        startTimeText = String.format("%02d:%02d ",
                calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR),
                calendar.get(Calendar.MINUTE))
                + calendar.getDisplayName(
                Calendar.AM_PM, Calendar.LONG, Locale.ENGLISH);

        holder.startTimeText.setText(startTimeText);
        holder.subjectText.setText(currentSession.getSubject());
        holder.topicText.setText(currentSession.getTopic());
        // A null topic falls back to the session title.
        if (currentSession.getTopic() == null) {
            holder.topicText.setText(currentSession.getTitle());
        }
        holder.tutorNameText.setText(currentSession.getParticipantName());
    }


    /**
     * getAdapterPosition gives -1 when the holder has no current position; it is passed on
     * unchanged for the listener to handle.
     */
    @Override
    public void onClick(View v) {
        SessionViewHolder holder = (SessionViewHolder) v.getTag();
        int position = holder.getAdapterPosition();
        listener.onSessionClicked(position);
    }

    public interface SessionAdapterListener {

        void onSessionClicked(int position);
    }

    public class SessionViewHolder extends RecyclerView.ViewHolder {

        public SessionViewHolder(View itemView) {
            super(itemView);

            monthText = (TextView) itemView.findViewById(R.id.session_month_text_view);
            dateText = (TextView) itemView.findViewById(R.id.session_date_text_view);
            subjectText = (TextView) itemView.findViewById(R.id.session_subject_text_view);
            topicText = (TextView) itemView.findViewById(R.id.session_topic_text_view);
            tutorNameText = (TextView) itemView.findViewById(R.id.session_tutor_name_text_view);
            startTimeText = (TextView) itemView.findViewById(R.id.session_start_time_text_view);
            joinButton = (Button) itemView.findViewById(R.id.session_join_button);

        }

        public void setClickListener(SessionListAdapter adapter) {
            joinButton.setOnClickListener(adapter);
        }

        public void setHolderTag(SessionViewHolder holder) {
            joinButton.setTag(holder);
        }

        private TextView monthText;
        private TextView dateText;
        private TextView subjectText;
        private TextView topicText;
        private TextView tutorNameText;
        private TextView startTimeText;
        private Button joinButton;
    }

}
