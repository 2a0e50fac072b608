/*
 * Binds a list of content parcels into RecyclerView rows, one inflated item_test view per row, and
 * reports row taps to a single registered listener. onCreateViewHolder inflates the row, caches
 * its child views in a ViewHolder, stores that holder as the row's tag and makes the adapter the
 * row's click listener. onBindViewHolder fills the name, a by-line, an optional course line and
 * dated status labels chosen by the parcel's content status. onClick reads the tag back to find
 * the row's current adapter position and passes the parcel at that index to the listener. The
 * caller's list is kept by reference and read on every bind, count and click, so its contents and
 * indices must stay in step with the change notifications the RecyclerView receives.
 */
package com.norsanix.android.ui.content;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.UserRole;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.student.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * provides data and views for the list of tests
 */
public class ContentListAdapter extends RecyclerView.Adapter<ContentListAdapter.ViewHolder> implements View.OnClickListener {

    private static final String TAG = ContentListAdapter.class.getSimpleName();
    private Context context;
    /**
     * Held by reference, not copied here; getItemCount, onBindViewHolder and onClick all index
     * into it, so changes made to it elsewhere appear on the next bind.
     */
    private List<ContentParcel> parcels;
    /**
     * Null until setOnTestClickListener is called; onClick calls it without a check, so it must be
     * set before rows can be tapped.
     */
    private OnTestClickListener onTestClickListener;

    public ContentListAdapter(Context context, List<ContentParcel> parcels) {
        this.context = context;
        this.parcels = parcels;
    }

    /**
     * Callback for a tapped row; it receives the parcel at the row's current adapter position, not
     * the position it was bound at.
     */
    public interface OnTestClickListener {
        public void onTestClick(ContentParcel testParcel);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        // attachToRoot is false so the RecyclerView, not this call, adds the view; the parent is
        // still passed so the row's layout params are resolved against it.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_test, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // The adapter is the one click listener for every row; the tag lets onClick get from the
        // clicked view back to its holder and so to its position.
        v.setOnClickListener(this);
        v.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder position: " + position);
        ContentParcel parcel = parcels.get(position);

        holder.setName(AppUtils.getFirstLetterCapital(parcel.getContentName()));
        String byLine;
        // The by-line defaults to the teacher's name and is replaced by the student's full name
        // when the current role is exactly "TEACHER", so a teacher sees whom the content was given
        // to.
        byLine = "by " + AppUtils.getCapitalName(parcel.getTeacherName());

        if ("TEACHER".equals(UserRole.getRole())) {
            byLine = "to " + AppUtils.getCapitalName(parcel.getStudentFullName());
        }
        holder.detailView.setText(byLine);
        // Visibility is set in both branches because holders are recycled: a row that once showed
        // a course would otherwise keep showing it for a parcel without one.
        if (parcel.getCourseName() != null) {
            holder.courseView.setVisibility(View.VISIBLE);
            // Builds the course line as the course_title string in bold followed by the course
            // name in normal style, both in the test_detail color; each span covers its part's
            // full length with flags 0.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String str = context.getString(R.string.course_title);
            SpannableString boldString = new SpannableString(str);
            boldString.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), 0);
            boldString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.test_detail)), 0, str.length(), 0);
            builder.append(boldString);
            SpannableString normalString = new SpannableString(parcel.getCourseName());
            normalString.setSpan(new StyleSpan(Typeface.NORMAL), 0, parcel.getCourseName().length(), 0);
            normalString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.test_detail)), 0, parcel.getCourseName().length(), 0);
            builder.append(normalString);
            holder.courseView.setText(builder, TextView.BufferType.SPANNABLE);

        } else {
            holder.courseView.setVisibility(View.GONE);
        }

        // Expired content shows only the shared date taken from the creation time, hides the other
        // date labels and the direction arrow, and disables the item layout.
        if (ContentConstants.ContentStatus.EXPIRED.equals(parcel.getContentStatus())) {
            Calendar calendar;
            Long timeToShow;
            timeToShow = parcel.getCreationTime();
            calendar = Calendar.getInstance();
            // Creation time is read as epoch milliseconds in the default time zone; the label is
            // the day of month plus the default locale's short month name, so a time on the fifth
            // of March gives "SHARED: 5 Mar" in an English locale.
            calendar.setTimeInMillis(timeToShow);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            holder.directionImage.setVisibility(View.INVISIBLE);
            holder.attemptedView.setVisibility(View.GONE);
            holder.evaluatedView.setVisibility(View.GONE);
            holder.deadlineView.setVisibility(View.GONE);
            holder.sharedView.setVisibility(View.VISIBLE);
            holder.itemLayout.setEnabled(false);
            holder.sharedView.setText("SHARED: " + day + " " + month);

        } else {
            // Shared content shows its shared date and, when one is set, its deadline.
            if (ContentConstants.ContentStatus.SHARED.equals(parcel.getContentStatus())) {
                holder.attemptedView.setVisibility(View.GONE);
                holder.evaluatedView.setVisibility(View.GONE);
                holder.sharedView.setVisibility(View.VISIBLE);
                Calendar calendar;
                Long timeToShow;
                timeToShow = parcel.getCreationTime();
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeToShow);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                holder.sharedView.setText("SHARED: " + day + " " + month);

                Long expiryTime = parcel.getExpiryTime();
                // Null and zero are both treated as no expiry time: the deadline label is hidden
                // instead of showing a date.
                if (expiryTime != null && !expiryTime.equals((long) 0)) {
                    holder.deadlineView.setVisibility(View.VISIBLE);
                    calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(expiryTime);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                    month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                    holder.deadlineView.setText("DEADLINE: " + day + " " + month);

                } else {
                    holder.deadlineView.setVisibility(View.GONE);
                }
            } else if (ContentConstants.ContentStatus.ATTEMPTED.equals(parcel.getContentStatus())) {
                // Attempted content shows the attempt date when one is recorded and otherwise
                // falls back to the shared date from the creation time, so exactly one date label
                // is visible.
                holder.evaluatedView.setVisibility(View.GONE);
                holder.deadlineView.setVisibility(View.GONE);
                holder.sharedView.setVisibility(View.GONE);
                Long attemptedTime = parcel.getAttemptedTime();
                if (attemptedTime != null && !attemptedTime.equals((long) 0)) {
                    holder.attemptedView.setVisibility(View.VISIBLE);
                    Calendar calendar;
                    Long timeToShow;
                    timeToShow = attemptedTime;
                    calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeToShow);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                    holder.attemptedView.setText("ATTEMPTED: " + day + " " + month);
                } else {
                    holder.attemptedView.setVisibility(View.GONE);
                    Calendar calendar;
                    Long timeToShow;
                    timeToShow = parcel.getCreationTime();
                    calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeToShow);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                    holder.sharedView.setText("SHARED: " + day + " " + month);
                    holder.sharedView.setVisibility(View.VISIBLE);
                }


            } else if (ContentConstants.ContentStatus.EVALUATED.equals(parcel.getContentStatus())) {
                // Evaluated content shows the attempt date and the evaluation date independently,
                // each only when non-null and non-zero; the deadline is hidden, and the shared
                // label stays hidden unless both dates are missing.
                holder.deadlineView.setVisibility(View.GONE);
                holder.sharedView.setVisibility(View.GONE);
                Calendar calendar;
                Long timeToShow;
                Long attemptedTime = parcel.getAttemptedTime();
                if (attemptedTime != null && !attemptedTime.equals((long) 0)) {
                    holder.attemptedView.setVisibility(View.VISIBLE);
                    timeToShow = attemptedTime;
                    calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeToShow);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                    holder.attemptedView.setText("ATTEMPTED: " + day + " " + month);
                } else {
                    holder.attemptedView.setVisibility(View.GONE);
                }

                Long evaluatedTime = parcel.getEvaluatedTime();
                if (evaluatedTime != null && !evaluatedTime.equals((long) 0)) {
                    holder.evaluatedView.setVisibility(View.VISIBLE);
                    timeToShow = evaluatedTime;
                    calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeToShow);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                    holder.evaluatedView.setText("EVALUATED: " + day + " " + month);
                } else {
                    holder.evaluatedView.setVisibility(View.GONE);
                }

                // Only when neither date is recorded does the row fall back to the shared date, so
                // an evaluated row always shows at least one date.
                if ((attemptedTime == null || attemptedTime.equals((long) 0)) && (evaluatedTime == null || evaluatedTime.equals((long) 0))) {
                    timeToShow = parcel.getCreationTime();
                    calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeToShow);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                    holder.sharedView.setText("SHARED: " + day + " " + month);
                    holder.sharedView.setVisibility(View.VISIBLE);
                }
            }
            // Runs for every status other than expired, undoing the hidden arrow and disabled
            // layout that an expired row leaves on a recycled holder.
            holder.directionImage.setVisibility(View.VISIBLE);
            holder.itemLayout.setEnabled(true);
        }
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount : " + parcels.size());
        return parcels.size();
    }

    /**
     * Replaces any previous listener; only one is kept.
     */
    public void setOnTestClickListener(OnTestClickListener iOnTestClickListener) {
        this.onTestClickListener = iOnTestClickListener;
    }

    @Override
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // The live adapter position is used so a tap maps to the current list after inserts or
        // removals; NO_POSITION means the row is no longer backed by an item, such as during
        // removal, and the tap is then ignored.
        int position = holder.getAdapterPosition();

        Log.d(TAG, "position in adaptor: " + position);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        ContentParcel contentParcel = parcels.get(position);
        onTestClickListener.onTestClick(contentParcel);

    }

    /**
     * Caches the row's child views, looked up once per inflation, so binding does not search the
     * view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView detailView;
        TextView courseView;
        TextView deadlineView;
        TextView sharedView;
        TextView attemptedView;
        TextView evaluatedView;
        ImageView directionImage;

        LinearLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.testName);
            detailView = (TextView) itemView.findViewById(R.id.testDetail);
            deadlineView = (TextView) itemView.findViewById(R.id.test_deadline);
            directionImage = (ImageView) itemView.findViewById(R.id.testDirectionImage);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.testItemLayout);
            courseView = (TextView) itemView.findViewById(R.id.testCourse);
            sharedView = (TextView) itemView.findViewById(R.id.test_shared);
            attemptedView = (TextView) itemView.findViewById(R.id.test_attempted);
            evaluatedView = (TextView) itemView.findViewById(R.id.test_evaluated);
        }

        /**
         * Skips the update when the layout has no testName view, in which case findViewById left
         * the field null.
         */
        public void setName(String name) {
            if (nameView != null) {
                nameView.setText(name);
            }
        }
    }
}
