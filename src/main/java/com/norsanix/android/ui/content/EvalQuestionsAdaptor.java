/*
 * Binds evaluation questions into RecyclerView rows, one item_question_eval view each, showing per
 * question either a prompt to give marks, the given and maximum marks with an optional comments
 * marker, or a not-attempted notice. Rows are created with the adapter as click listener and their
 * ViewHolder as tag, so onClick can turn a tapped view into the question parcel at its current
 * adapter position and pass it to the listener set through setOnQuestionClickListener. The
 * question list is kept by reference and read on each bind, count and click.
 */
package com.norsanix.android.ui.content;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.content.TestQuestionParcel;
import com.norsanix.student.R;

import java.util.List;

public class EvalQuestionsAdaptor extends RecyclerView.Adapter<EvalQuestionsAdaptor.ViewHolder> implements View.OnClickListener {
    private static final String TAG = EvalQuestionsAdaptor.class.getSimpleName();
    private Context context;
    private List<TestQuestionParcel> parcels;
    /**
     * Null until setOnQuestionClickListener is called; onClick uses it without a check.
     */
    private OnQuestionClickListener onQuestionClickListener;

    public EvalQuestionsAdaptor(Context context, List<TestQuestionParcel> parcels) {
        this.context = context;
        this.parcels = parcels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG,"onCreateViewHolder");
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_question_eval, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // The tag ties each row view to its holder so the one shared onClick can recover the row's
        // position.
        v.setOnClickListener(this);
        v.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TestQuestionParcel parcel = parcels.get(position);
        // Shows, for example, "Question 3" for question number 3.
        holder.questionNumberView.setText("Question " + parcel.getQuestionNum());

        // Every optional section is hidden and the background reset to white before the switch, so
        // a recycled holder keeps nothing from the question it showed before; each case then turns
        // on only its own part.
        holder.giveMarksLayout.setVisibility(View.GONE);
        holder.givenMarksLayout.setVisibility(View.GONE);
        holder.seeCommentsLayout.setVisibility(View.GONE);
        holder.notAttemptedView.setVisibility(View.GONE);

        holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        // A state matched by none of the cases leaves the row in the reset state above.
        switch (parcel.getQuestionAttemptState()) {
            case NOT_EVALUATED:
                holder.giveMarksLayout.setVisibility(View.VISIBLE);
                break;
            case EVALUATED:
                holder.givenMarksLayout.setVisibility(View.VISIBLE);
                // Both mark values are shown exactly as String.valueOf formats them.
                holder.givenMarkView.setText(String.valueOf(parcel.getMarksGiven()));
                holder.maxMarkView.setText(String.valueOf(parcel.getMaxMarks()));
                // The comments marker appears only when remarks are non-null; an empty remark
                // still shows it.
                if (parcel.getRemarks() != null) {
                    holder.seeCommentsLayout.setVisibility(View.VISIBLE);
                }
                break;
            case NOT_ATTEMPTED:
                holder.notAttemptedView.setVisibility(View.VISIBLE);
                // Last case, so no break is needed; it also tints the row with the rose_gold
                // background.
                holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.rose_gold));
        }
    }

    @Override
    public int getItemCount() {
        return parcels.size();
    }

    @Override
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        int position = holder.getAdapterPosition();

        Log.d(TAG, "position in adaptor: " + position);
        // Taps on rows with no current adapter position, such as one being removed, are ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        TestQuestionParcel parcel = parcels.get(position);
        onQuestionClickListener.onQuestionClick(parcel);
    }

    public void setOnQuestionClickListener(OnQuestionClickListener onQuestionClickListener) {
        this.onQuestionClickListener = onQuestionClickListener;
    }

    public interface OnQuestionClickListener {
        void onQuestionClick(TestQuestionParcel parcel);
    }

    /**
     * Holds the row's child views, found once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView questionNumberView;
        TextView givenMarkView;
        TextView maxMarkView;
        TextView notAttemptedView;
        LinearLayout givenMarksLayout;
        LinearLayout seeCommentsLayout;
        LinearLayout giveMarksLayout;
        RelativeLayout backgroundLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            givenMarksLayout = (LinearLayout) itemView.findViewById(R.id.given_marks_layout);
            givenMarkView = (TextView) itemView.findViewById(R.id.given_mark_view);
            maxMarkView = (TextView) itemView.findViewById(R.id.max_mark_view);
            notAttemptedView = (TextView) itemView.findViewById(R.id.not_attempted_view);
            questionNumberView = (TextView) itemView.findViewById(R.id.questionNumber_view);
            seeCommentsLayout = (LinearLayout) itemView.findViewById(R.id.see_comments_layout);
            giveMarksLayout = (LinearLayout) itemView.findViewById(R.id.giveMarks_layout);
            backgroundLayout = (RelativeLayout) itemView.findViewById(R.id.question_item_background);
        }
    }
}
