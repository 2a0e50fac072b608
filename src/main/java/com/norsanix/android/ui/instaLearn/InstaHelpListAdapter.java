/*
 * Binds a list of help-request parcels to RecyclerView rows and passes row taps on to a listener.
 * onCreateViewHolder inflates a row, makes the adapter itself its click listener and stores the
 * holder in the view's tag. onBindViewHolder fills the texts, loads any attachment image with
 * Glide and shows one of three status panels chosen from the broadcast and doubt statuses. onClick
 * maps the tapped view back to its current position and hands that parcel to the listener
 * registered through setDoubtClickListener.
 */
package com.norsanix.android.ui.instaLearn;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.InstaLearnConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.instaLearn.InstaHelpParcel;
import com.norsanix.student.R;

import java.util.List;

public class InstaHelpListAdapter extends RecyclerView.Adapter<InstaHelpListAdapter.ViewHolder> implements View.OnClickListener {

        private static final String TAG = InstaHelpListAdapter.class.getSimpleName();

        private Context context;
        /**
         * The list is kept by reference, not copied, so counting, binding and clicks all read the
         * caller's live list, and changes to it show only after the adapter's notify calls.
         */
        private List<InstaHelpParcel> parcels;
        private OnDoubtClickListener doubtClickListener;

        public InstaHelpListAdapter(Context context, List<InstaHelpParcel> parcels) {
            this.context = context;
            this.parcels = parcels;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            Log.d(TAG, "onCreateViewHolder");

            View view = LayoutInflater.from(context).inflate(R.layout.item_doubt, parent, false);
            ViewHolder vh = new ViewHolder(view);
            // One listener, the adapter itself, serves every row; the holder goes in the view's
            // tag so onClick can recover it from the clicked view.
            view.setOnClickListener(this);
            view.setTag(vh);
            return vh;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            InstaHelpParcel parcel = parcels.get(position);

            holder.userNameView.setText(AppUtils.getNameCaseString(parcel.getUserName()));
            // For grade 8 and subject Physics this shows "Grade 8  |  Physics".
            holder.subjectView.setText("Grade " + parcel.getGrade() + "  |  " +  parcel.getSubject());
            holder.questionView.setText(parcel.getQuestion());
            // The span is measured against the clock at bind time, so the text changes only when
            // the row is bound again.
            holder.timeView.setText(DateUtils.getRelativeTimeSpanString(parcel.getCreationTime(), System.currentTimeMillis(), 262144L));

            // TextUtils.isEmpty treats null and empty alike, so either hides the image area;
            // because rows are recycled, visibility is set in both branches.
            if (!TextUtils.isEmpty(parcel.getAttachmentUrl())) {

                holder.imageLayout.setVisibility(View.VISIBLE);
                // Glide keeps the transformed result in its disk cache and shows the placeholder
                // drawable if the load fails.
                Glide.with(context).load(parcel.getAttachmentUrl()).diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .error(R.drawable.doubt_image_zerolevel_small)
                        .into(holder.attachmentView);
            } else {
                holder.imageLayout.setVisibility(View.GONE);
            }

            // The constant is compared on the left, so a null status fails the match instead of
            // throwing. An initiated broadcast shows none of the three panels, an accepted one
            // shows the mark-resolve or resolved panel depending on the doubt status, and one
            // taken by another user shows the taken panel.
            if (InstaLearnConstants.BroadcastStatus.INITIATED.toString().equals(parcel.getBroadcastStatus())) {

                holder.resolvedLayout.setVisibility(View.GONE);
                holder.markResolveLayout.setVisibility(View.GONE);
                holder.doubtTakenLayout.setVisibility(View.GONE);

            } else if (InstaLearnConstants.BroadcastStatus.ACCEPTED.toString().equals(parcel.getBroadcastStatus()) &&
                    InstaLearnConstants.DoubtStatus.ACCEPTED.toString().equals(parcel.getDoubtStatus())) {

                holder.resolvedLayout.setVisibility(View.GONE);
                holder.markResolveLayout.setVisibility(View.VISIBLE);
                holder.doubtTakenLayout.setVisibility(View.GONE);

            } else if (InstaLearnConstants.BroadcastStatus.ACCEPTED.toString().equals(parcel.getBroadcastStatus()) &&
                    InstaLearnConstants.DoubtStatus.SOLUTION_SUBMITTED.toString().equals(parcel.getDoubtStatus())) {

                holder.resolvedLayout.setVisibility(View.VISIBLE);
                holder.markResolveLayout.setVisibility(View.GONE);
                holder.doubtTakenLayout.setVisibility(View.GONE);

            } else if (InstaLearnConstants.BroadcastStatus.ACCEPTED_BY_ANOTHER_USER.toString().equals(parcel.getBroadcastStatus())) {

                holder.doubtTakenLayout.setVisibility(View.VISIBLE);
                holder.resolvedLayout.setVisibility(View.GONE);
                holder.markResolveLayout.setVisibility(View.GONE);
            }
        }


        @Override
        public int getItemCount() {

            return parcels.size();
        }

        @Override
        public void onClick(View v) {

            ViewHolder holder = (ViewHolder) v.getTag();
            // The position is NO_POSITION when the item was removed or the data changed before
            // layout ran, and such taps are dropped rather than indexing the list.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            InstaHelpParcel storedParcel = parcels.get(position);

            doubtClickListener.onDoubtClick(storedParcel);
        }


        /**
         * Looks up each row child once when the row is created, so binding does not search the
         * view tree again.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {

            TextView userNameView;
            TextView subjectView;
            TextView questionView;
            TextView timeView;
            ImageView attachmentView;
            RelativeLayout imageLayout;
            RelativeLayout resolvedLayout;
            RelativeLayout markResolveLayout;
            RelativeLayout doubtTakenLayout;

            public ViewHolder(View v) {
                super(v);
                userNameView = (TextView) v.findViewById(R.id.userNameView);
                subjectView = (TextView) v.findViewById(R.id.subjectDetailView);

                questionView = (TextView) v.findViewById(R.id.doubt_question_view);
                timeView = (TextView) v.findViewById(R.id.doubt_time_view);
                attachmentView = (ImageView) v.findViewById(R.id.doubt_attachment_view);
                imageLayout = (RelativeLayout) v.findViewById(R.id.image_layout);

                resolvedLayout = (RelativeLayout) v.findViewById(R.id.resolved_layout);
                markResolveLayout = (RelativeLayout) v.findViewById(R.id.mark_resolve_layout);
                doubtTakenLayout = (RelativeLayout) v.findViewById(R.id.doubt_taken_layout);
            }
        }


        public void setDoubtClickListener(OnDoubtClickListener doubtClickListener) {

            this.doubtClickListener = doubtClickListener;
        }

        public interface OnDoubtClickListener {

            void onDoubtClick(InstaHelpParcel parcel);
        }
    }
