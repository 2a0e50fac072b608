/*
 * Shows CRM leads as RecyclerView rows and reports which lead the user tapped. The adapter keeps
 * the caller's list by reference, so the owner changes that list and then calls a notify method to
 * refresh the rows. onCreateViewHolder inflates each row, stores its holder as the view tag and
 * sends row clicks to the adapter itself. onClick reads the tag back, finds the row's current
 * position and hands that lead to the registered OnLeadClickListener. onBindViewHolder shows an
 * absolute date with a calendar icon when the last contact is more than a day old, and relative
 * text with a clock icon otherwise.
 */
package com.norsanix.android.ui.crm;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.CompatUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.crm.CrmLeadParcel;
import com.norsanix.student.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LeadsListAdapter extends RecyclerView.Adapter<LeadsListAdapter.ViewHolder> implements View.OnClickListener {
    private static final String TAG = LeadsListAdapter.class.getSimpleName();
    /**
     * Same list instance the owner edits; it is never copied here, so row count and content always
     * reflect the owner's current list.
     */
    private final List<CrmLeadParcel> leads;
    private final Context context;
    /**
     * Receives the tapped lead from onClick; set through setOnLeadClickListener.
     */
    private OnLeadClickListener listener;

    public LeadsListAdapter(Context context, List<CrmLeadParcel> leads) {
        this.leads = leads;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        View v = LayoutInflater.from(context).inflate(R.layout.item_lead, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        // One adapter-wide click listener serves every row; the holder stored as the tag lets
        // onClick recover which row was tapped.
        v.setOnClickListener(this);
        v.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CrmLeadParcel lead = leads.get(position);
        holder.nameView.setText(AppUtils.getCapitalName(lead.getUserName()));
        long serverTime = lead.getServerTime();
        // Age is measured against the server's time carried in the lead, not the device clock.
        // Contacted 25 hours before serverTime gives the date branch; 3 hours before gives the
        // relative branch.
        if (serverTime > lead.getTimeContacted() + DateUtils.DAY_IN_MILLIS) {
            // Quoted parts are literals: '' prints one apostrophe and ',' a comma, giving day,
            // short month, apostrophe, two-digit year, comma, short weekday.
            String message = new SimpleDateFormat("d MMM''yy','EEE", Locale.getDefault()).format(new Date(lead.getTimeContacted()));
            holder.timeView.setText(message);
            holder.iconView.setImageDrawable(CompatUtils.getDrawable(context, R.drawable.icon_calendar));
        } else {
            // The span is computed relative to serverTime, and the flags argument is passed
            // through unchanged.
            String message = DateUtils.getRelativeTimeSpanString(lead.getTimeContacted(), serverTime, 524288L).toString();
            holder.timeView.setText(message);
            holder.iconView.setImageDrawable(CompatUtils.getDrawable(context, R.drawable.icon_time_48));
        }
        // "th" is appended to whatever class value comes back, so class 9 reads "9th" followed by
        // board and subject.
        String subject = lead.getUserClass() + "th " + lead.getBoard() + " " + lead.getSubject();
        holder.detailView.setText(subject);
        // Both colour strings must be in a form Color.parseColor accepts, such as "#RRGGBB", or it
        // throws IllegalArgumentException.
        holder.backgroundLayout.setBackgroundColor(Color.parseColor(lead.getBackgroundColor()));
        holder.statusView.setTextColor(Color.parseColor(lead.getTextColor()));
        holder.statusView.setText(lead.getStatusMessage());
    }

    @Override
    public int getItemCount() {
        return leads.size();
    }

    @Override
    public void onClick(View view) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Position can be NO_POSITION while a layout pass is pending or after the row was removed;
        // the check keeps leads.get in range.
        int position = viewHolder.getAdapterPosition();
        Log.d(TAG, "position in adaptor: " + position);
        if (RecyclerView.NO_POSITION != position) {
            CrmLeadParcel lead = leads.get(position);
            listener.onLeadClick(lead);
        }
    }

    public void setOnLeadClickListener(OnLeadClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up each row's child views once, so binding does no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView iconView;
        TextView timeView;
        TextView detailView;
        RelativeLayout backgroundLayout;
        TextView statusView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.leadName);
            iconView = (ImageView) itemView.findViewById(R.id.time_icon);
            timeView = (TextView) itemView.findViewById(R.id.timeContactView);
            detailView = (TextView) itemView.findViewById(R.id.leadDetailView);
            backgroundLayout = (RelativeLayout) itemView.findViewById(R.id.statusBackground);
            statusView = (TextView) itemView.findViewById(R.id.leadStatusView);
        }
    }

    public interface OnLeadClickListener {
        void onLeadClick(CrmLeadParcel lead);
    }
}
