/*
 * Displays the fragment's shared request list as rows: a sentence built from the capitalized
 * requester name, subject and grade, plus how long ago the request was made. The list is read
 * directly on every bind and count, so its owner must call notifyDataSetChanged after changing it.
 * The adapter handles row clicks itself: each row view stores its holder as its tag, and onClick
 * turns that holder's current position into a request passed to the registered listener.
 */
package com.norsanix.android.ui.instaLearn;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.instaLearn.InstaLearnParcel;
import com.norsanix.student.R;

import java.util.List;

public class InstaLearnRequestAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private static final String logTag = InstaLearnRequestAdapter.class.getSimpleName();

    private Context context;
    private OnInstaRequestClickListener requestClickListener;
    private List<InstaLearnParcel> requests;


    public InstaLearnRequestAdapter(final Context context, final List<InstaLearnParcel> requests) {
        this.context = context;
        this.requests = requests;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        Log.d(logTag, "onCreateViewHolder");

        View view = LayoutInflater.from(context).inflate(R.layout.item_instalearn, parent, false);
        ViewHolder holder= new ViewHolder(view);
        // One click handler for every row; the holder stored as the tag lets onClick find the
        // row's current position.
        view.setOnClickListener(this);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        Log.d(logTag, "onBindViewHolder position: " + position);
        InstaLearnParcel request = requests.get(position);
        String instaLearnString = String.format("%s has requested an InstaLearn session on %s of Class %s.", capitalizeName(request.getFromUserName()), request.getSubjectName(), request.getGrade());
        holder.dataText.setText(instaLearnString);
        holder.directionImage.setImageResource(R.drawable.right_arrow);


        // Time is shown relative to now, abbreviated, with a resolution of one second.
        CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(request.getRequestTime(),
                System.currentTimeMillis(),
                DateUtils.SECOND_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE);
        holder.timeText.setText(relativeTime);


    }

    /**
     * Title-cases each word, so "jOHN smith" becomes "John Smith". At the first empty word, such
     * as from a double space, it stops and returns what it has built so far, trailing space
     * included: "ann  lee" gives "Ann ". An empty string gives "".
     */
    private String capitalizeName(String string) {
        String s = "";
        String[] parts = string.split(" ");
        for (String part : parts) {
            if (part.length() > 0) {
                part = part.substring(0, 1).toUpperCase() + part.substring(1).toLowerCase();
                s += part + " ";
            } else {
                return s;
            }
        }
        // Drops the single trailing space, and only when every word was processed.
        s = s.substring(0, s.length() - 1);
        return s;
    }

    @Override
    public int getItemCount() {

        Log.d(logTag, "getItemCount : " + requests.size());
        return requests.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView dataText;
        TextView timeText;
        ImageView directionImage;

        public ViewHolder(View view) {
            super(view);
            dataText = (TextView) view.findViewById(R.id.instaLearnData);
            timeText = (TextView) view.findViewById(R.id.time_text);
            directionImage = (ImageView) view.findViewById(R.id.instaLearnDirectionImage);

        }

    }

    public void setRequestClickListener(OnInstaRequestClickListener listener) {
        this.requestClickListener = listener;
    }

    public interface OnInstaRequestClickListener {
        public void onRequestClicked(InstaLearnParcel request);
    }

    @Override
    public void onClick(final View v) {
        InstaLearnRequestAdapter.ViewHolder viewHolder = (InstaLearnRequestAdapter.ViewHolder) v.getTag();
        int position = viewHolder.getAdapterPosition();
        Log.d(logTag, "position in adaptor: " + position);
        // A row that is being removed or not yet laid out has no adapter position, so the click is
        // ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        InstaLearnParcel request = requests.get(position);
        // setRequestClickListener must have been called before any row is clicked.
        requestClickListener.onRequestClicked(request);

    }
}
