/*
 * Shows notifications in a RecyclerView, one row per NotificationParcel, and reports row taps to a
 * registered listener. onCreateViewHolder inflates a row, stores its ViewHolder as the row's tag
 * and makes this adapter the row's click listener. onBindViewHolder fills the row and styles it by
 * the parcel's seen flag. onClick reads the holder back from the tag to find the list position,
 * passes that parcel to the listener and disables the row. The list given to the constructor is
 * kept by reference and read on every bind, count and click.
 */
package com.norsanix.android.ui.notification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.notification.NotificationParcel;
import com.norsanix.student.R;

import java.util.List;

public class NotificationListAdaptor extends RecyclerView.Adapter<NotificationListAdaptor.ViewHolder> implements View.OnClickListener {

    private static final String TAG = NotificationListAdaptor.class.getSimpleName();

    /**
     * Read directly by getItemCount, onBindViewHolder and onClick, so its size and order must
     * match what the RecyclerView was last told.
     */
    private List<NotificationParcel> notificationParcels;
    private Context context;
    /**
     * onClick calls this without a null check, so setClickListener must be called before any row
     * can be tapped.
     */
    private OnNotificationClickListener clickListener;

    public NotificationListAdaptor(Context context, List<NotificationParcel> notificationParcels) {
        this.notificationParcels = notificationParcels;
        this.context = context;

        Log.d(TAG, "in constructor: " + notificationParcels.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");

        // Create a new view.
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because the RecyclerView attaches the row itself once the holder
        // is returned.
        View rowView = inflater.inflate(R.layout.notification_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(rowView);
        // One adapter instance handles every row's clicks; the tag set next is how onClick maps
        // the tapped view back to its holder.
        rowView.setOnClickListener(this);
        rowView.setTag(viewHolder);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        Log.d(TAG, "getView");

        NotificationParcel notification = notificationParcels.get(position);
        viewHolder.messageView.setText(notification.getNotificationMessage());
        viewHolder.titleView.setText(notification.getTitle());

        // Both branches set colour, arrow and enabled state, so a recycled holder never keeps the
        // look of the row it showed before. Unseen rows get black text, the plain arrow and an
        // enabled layout; seen rows get dark grey text, the attempted arrow and a disabled layout.
        if (!(notification.isSeen())) {
            viewHolder.arrowImage.setImageResource(R.drawable.right_arrow);
            viewHolder.messageView.setTextColor(context.getResources().getColor(android.R.color.black));
            viewHolder.parentLayout.setEnabled(true);
        } else {
            viewHolder.messageView.setTextColor(context.getResources().getColor(R.color.dark_grey));
            viewHolder.arrowImage.setImageResource(R.drawable.right_arrow_attempted);
            viewHolder.parentLayout.setEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        return notificationParcels.size();
    }

    public void setClickListener(OnNotificationClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // getAdapterPosition returns NO_POSITION when the holder's item was removed or a data
        // change has not been laid out yet; such taps are ignored below.
        int position = holder.getAdapterPosition();
        Log.d(TAG,"position in adaptor: " + position);

        if (RecyclerView.NO_POSITION != position) {
            NotificationParcel parcel = notificationParcels.get(position);
            clickListener.onNotificationClick(parcel);
            // Only the view is changed here; the next bind of this position resets the enabled
            // state from isSeen().
            holder.parentLayout.setEnabled(false);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView messageView;
        private TextView titleView;
        private ImageView arrowImage;
        LinearLayout parentLayout;


        public ViewHolder(View itemView) {
            super(itemView);
            messageView = (TextView) itemView.findViewById(R.id.notification_data);
            titleView = (TextView) itemView.findViewById(R.id.notification_title);
            arrowImage = (ImageView) itemView.findViewById(R.id.notificationDirectionImage);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.notificationParentLayout);
        }

    }

    public interface OnNotificationClickListener {
        void onNotificationClick(NotificationParcel notificationParcel);
    }
}
